package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTArray;
import com.syrorio.jbroker.tools.idl2java.ast.ASTDeclarator;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.ast.ASTTypedef;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;

//
// Generates code for typedefs:
//
public class TypedefGenerator extends NodeGenerator implements HelperGenerator
{
	// the node is an ASTTypedef
	private ASTTypedef _typedef;
	private ASTType _typedefType;
	private ASTDeclarator _typedefDecl;
	private boolean _declIsArray = false;
	private ASTArray _array;
	/**
	 * For dimensions 2 and 3 the constructor builds "[][]" here and "[2][3]" in _arrayDimStr, and
	 * the Java type gains the "[][]" suffix.
	 */
	private String _arraySuffixStr = "";
	private String _arrayDimStr = "";
	private int[] _dimensions;
	private String _javaType;
	private Hashtable _imports;

	public TypedefGenerator(ASTNode node)
	{
		super(node);
		_typedef = (ASTTypedef)_node;
		_typedefType = _typedef.getType();
		_typedefDecl = _typedef.getDeclarator();
		_javaType = Util.toJavaType(_typedefType);

		// if this is an array declaration, then it has a suffix
		if (_typedefDecl.getDeclarator() instanceof ASTArray)
		{
			_declIsArray = true;
			_array = (ASTArray)_typedefDecl.getDeclarator();
			_dimensions = _array.getDimensionSizes();
			for (int i = 0; i < _array.numberOfDimensions(); i++)
			{
				_arraySuffixStr += "[]";
				_arrayDimStr += "[" + _dimensions[i] + "]";
			}
			_javaType += _arraySuffixStr;
		}

		_imports = new Hashtable();
		Util.addImports(_typedefType, _imports);
	}


	// if the declarator is an array declaration, then always define
	// a holder class.
	// if it's not an array declaration, then only define a holder
	// if the aliased type is not a base type
	private boolean generateHolder()
	{
		boolean holder = true;

		if (_declIsArray == false)
		{
			// The reduced type is tested, so an alias of another alias of a base type also gets no
			// holder.
			if (_typedefType.getReducedType().isBaseType())
				holder = false;
		}

		return holder;
	}


	public void generate(Environment env)
	{
		if (generateHolder())
			Util.generateHolder(_pkgName, _typeName, _javaType, env, _imports);
		Util.generateHelper(this, _typeName, _javaType, this, env, _imports);
	}


	public void generateRead(Formatter fmt)
	{
		fmt.println(_javaType + " result;");
		// A new type node pointing at this typedef lets the shared read and write code handle the
		// alias, including its array suffix.
		ASTType at = new ASTType(null);
		at.setTypedef(_typedef);
		Util.generateRead(fmt, at, "result");
		fmt.println("return result;");
	}

	
	public void generateWrite(Formatter fmt)
	{
		ASTType at = new ASTType(null);
		at.setTypedef(_typedef);
		Util.generateWrite(fmt, at, "_value");
	}


	public void generateType(Formatter fmt)
	{
		// _type is already declared, so only initialize it
		ASTType at = new ASTType(null);
		at.setTypedef(_typedef);
		// The alias TypeCode wraps the aliased type's TypeCode, so it must be created first.
		fmt.println("org.omg.CORBA.TypeCode _aliasedTc = " + 
			Util.generateTypeCode(at) + ";");
		fmt.println();

		fmt.println("_type = _orb().create_alias_tc(id(), \"" + _node.getName() + "\", _aliasedTc);");
	}


	public boolean supportsNarrow()
	{
		return false;
	}

	public void generateNarrow(Formatter fmt, Environment env) { }

	public boolean supportsRecursion()
	{
		return false;
	}


	public void generateAdditionalStuff(Formatter fmt, Environment env) { }
}
