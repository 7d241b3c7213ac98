/*
 * Generates the Java mapping of an IDL struct: a holder class, a helper class and the struct class
 * itself, then hands nested member nodes to generateMembers. The constructor gathers the imports
 * needed by every member type into one table, which all three generated files share.
 * Util.generateHelper receives this object and calls back into generateRead, generateWrite and
 * generateType to fill in the helper bodies. An ExceptionGenerator subclass reuses all of this,
 * changing only the base class and the TypeCode factory.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTDeclarator;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTStruct;
import com.syrorio.jbroker.tools.idl2java.ast.ASTStructMember;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;

//
// Generates code for struct
//
public class StructGenerator extends NodeGenerator implements HelperGenerator
{
	// the node is an ASTStruct
	private ASTStruct _struct;
	/**
	 * Each member can carry several declarators, such as "long a, b;", and every declarator
	 * becomes its own field, so all loops below iterate over members and then over declarators.
	 */
	private ASTStructMember[] _members;
	/**
	 * Filled once in the constructor, so the holder, helper and struct class all share the same
	 * import list.
	 */
	private Hashtable _imports;

	public StructGenerator(ASTNode node)
	{
		super(node);
		_struct = (ASTStruct)_node;
		_members = _struct.getStructMembers();
		_imports = new Hashtable();
		for (int i = 0; i < _members.length; i++)
		{
			Util.addImports(_members[i].getType(), _imports);
		}
	}


	public void generate(Environment env)
	{
		Util.generateHolder(_pkgName, _typeName, _fullTypeName, env, _imports);
		Util.generateHelper(this, _typeName, _fullTypeName, this, env, _imports);
		generateStructClass(env);
		generateMembers(_struct, env);
	}


	// generate the actual struct java class
	private void generateStructClass(Environment env)
	{
		String fullName = Util.getFullName(_pkgName, _typeName);
		Formatter fmt = new Formatter(env.getStreamFactory().getStream(fullName, true));

		Util.generateHeader(fmt, _pkgName, _imports);
		Util.writeFormalComment(fmt, _node);
		fmt.println("public final class " + _typeName + 
		 ((this instanceof ExceptionGenerator) ? " extends org.omg.CORBA.UserException" : " implements org.omg.CORBA.portable.IDLEntity"));
		fmt.println("{");
		fmt.startBlock();
		// fields
		if (_members.length > 0)
			fmt.println("// instance variables");
		for (int i = 0; i < _members.length; i++)
		{
			ASTType memType = _members[i].getType();
			ASTDeclarator[] decls = _members[i].getDeclarators();
			for (int di = 0; di < decls.length; di++)
			{
				fmt.println("public " + Util.toJavaType(memType, decls[di]) + " " +
					Util.mapJavaKeyword(decls[di].getName()) + ";");
			}
		}
		// constructors
		if (_members.length > 0)
			fmt.println();
		fmt.println("// constructors");
		// The no-argument constructor is always emitted, because the generated read code creates
		// the result with "new T()" before filling in its fields.
		fmt.println("public " + _typeName + "() {}");
		if (_members.length > 0)
		{
			fmt.println();
			fmt.print("public " + _typeName + "(");
			for (int i = 0; i < _members.length; i++)
			{
				ASTType memType = _members[i].getType();
				ASTDeclarator[] decls = _members[i].getDeclarators();
				for (int di = 0; di < decls.length; di++)
				{
					// The separator is left out only after the last declarator of the last member.
					// For members {A a, b; B c} the output is "A a, A b, B c".
					fmt.print(Util.toJavaType(memType, decls[di]) + " " + Util.mapJavaKeyword(decls[di].getName()) +
						((i == _members.length - 1 && di == decls.length - 1) ? "" : ", "));
				}
			}
			fmt.println(")");
			fmt.println("{");
			fmt.startBlock();
			for (int i = 0; i < _members.length; i++)
			{
				ASTDeclarator[] decls = _members[i].getDeclarators();
				for (int di = 0; di < decls.length; di++)
				{
					// Fields, parameters and assignments all pass through mapJavaKeyword, so the
					// names always match one another.
					String name = Util.mapJavaKeyword(decls[di].getName());
					fmt.println("this." + name + " = " + name + ";");
				}
			}
			fmt.endBlock();
			fmt.println("}");
		}
		fmt.endBlock();

		fmt.println("}");
		fmt.flush();
		fmt.close();
	}

	
	/**
	 * Fields are read in declaration order, and generateWrite walks them in the same order, so the
	 * marshalled layout stays consistent.
	 */
	public void generateRead(Formatter fmt)
	{
		// instantiate object
		fmt.println(_fullTypeName + " result = new " + _fullTypeName + "();");
		// read all members
		for (int i = 0; i < _members.length; i++)
		{
			ASTType memType = _members[i].getType();
			ASTDeclarator[] decls = _members[i].getDeclarators();
			for (int di = 0; di < decls.length; di++)
			{
				Util.generateRead(fmt, memType, decls[di], 
					"result." + Util.mapJavaKeyword(decls[di].getName()));
			}
		}
		fmt.println("return result;");
	}

	
	public void generateWrite(Formatter fmt)
	{
		for (int i = 0; i < _members.length; i++)
		{
			ASTType memType = _members[i].getType();
			ASTDeclarator[] decls = _members[i].getDeclarators();
			for (int di = 0; di < decls.length; di++)
			{
				// The generated write method must name its struct parameter "_value", because this
				// code refers to it by that name.
				Util.generateWrite(fmt, memType, decls[di], 
					"_value." + Util.mapJavaKeyword(decls[di].getName()));
			}
		}
	}


	public void generateType(Formatter fmt)
	{
		// _type is already declared, so only initialize it
		fmt.println("org.omg.CORBA.StructMember[] members = ");
		fmt.startBlock();
		fmt.println("new org.omg.CORBA.StructMember[] {");
		fmt.endBlock();
		fmt.startBlock();
		for (int i = 0; i < _members.length; i++)
		{
			ASTType memType = _members[i].getType();
			ASTDeclarator[] decls = _members[i].getDeclarators();
			for (int di = 0; di < decls.length; di++)
			{
				// The TypeCode member name uses the raw IDL name rather than the keyword-mapped
				// Java field name.
				fmt.println("new org.omg.CORBA.StructMember(\"" + decls[di].getName() +
					"\", " + Util.generateTypeCode(memType, decls[di]) + ", null)" +
					((i == _members.length - 1 && di == decls.length - 1) ? "" : ","));
			}
		}
		fmt.endBlock();
		fmt.println("};");
		// The generated helper must provide _orb(), id() and a _type field, since this code
		// assumes they exist.
		fmt.println("_type = _orb().create_" +
			((this instanceof ExceptionGenerator) ? "exception" : "struct") + "_tc" +
			"(id(), \"" + _node.getName() + "\", members);");
	}


	public boolean supportsNarrow()
	{
		return false;
	}

	public void generateNarrow(Formatter fmt, Environment env) { }

	public boolean supportsRecursion()
	{
		return true;
	}


	public void generateAdditionalStuff(Formatter fmt, Environment env) { }
}
