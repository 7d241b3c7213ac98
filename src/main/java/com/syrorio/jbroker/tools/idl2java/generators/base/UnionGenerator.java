package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTCase;
import com.syrorio.jbroker.tools.idl2java.ast.ASTDeclarator;
import com.syrorio.jbroker.tools.idl2java.ast.ASTEnum;
import com.syrorio.jbroker.tools.idl2java.ast.ASTEnumLabel;
import com.syrorio.jbroker.tools.idl2java.ast.ASTIdentifier;
import com.syrorio.jbroker.tools.idl2java.ast.ASTLiteral;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTStructMember;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.ast.ASTUnion;
import com.syrorio.jbroker.tools.idl2java.ast.ASTUnionMember;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;

/**
 * Generator for IDL union constructed types.
 */
public class UnionGenerator extends NodeGenerator implements HelperGenerator
{
	// values for instance variables
   private ASTUnion _union = (ASTUnion)_node;
	/**
	 * These initializers run in order right after super(node) returns, so _node must already be
	 * set by then, and every later field reads _union.
	 */
	private ASTUnionMember[] _members = _union.getUnionMembers();
	private ASTType _switchType = _union.getSwitchType();
	private boolean _hasDefault = _union.hasDefaultCase();
	private int _numCases = _union.getNumberOfCases();
	private ASTCase[] _allCases = _union.getAllCases();

	// list of imports to include in the generated classes
	private Hashtable _imports = new Hashtable();

	/**
	 * Create a new union generator with the given AST node.
	 */
	public UnionGenerator(ASTNode node)
	{
		super(node);
		// This relies on the field initializers above having run, which Java does after
		// super(node) and before this line.
		Util.addImports(_switchType, _imports);
		for (int i = 0; i < _members.length; i++)
		Util.addImports(_members[i].getElement().getType(), _imports);
	}

	/**
	 * Generate the union class, the holder class and the helper class.
	 */
	public void generate(Environment env)
	{
		generateUnionClass(env);
		// The holder and helper share the imports collected in the constructor with the union
		// class.
		Util.generateHolder(_pkgName, _typeName, _fullTypeName, env, _imports);
		Util.generateHelper(this, _typeName, _fullTypeName, this, env, _imports);
		generateMembers(_union, env);
	}

	/**
	 * Generate a Java class for this union.  The class holds the
	 * discriminator and the value of the current branch.  Each branch
	 * gets an accessor and a modifier; a branch with more than one case
	 * label, or the default branch, also gets a modifier that takes the
	 * discriminator.  Values
	 * of base types are stored wrapped in their Holder classes.
	 */
	private void generateUnionClass(Environment env)
	{
		// Generate the Java class that implements this union
		String fullname = Util.getFullName(_pkgName, _typeName);
		Formatter out = new Formatter(env.getStreamFactory().getStream(fullname, true));

		Util.generateHeader(out, _pkgName, _imports);
		Util.writeFormalComment(out, _node);
		out.println("public final class " + _typeName + " implements org.omg.CORBA.portable.IDLEntity");
		out.println("{");
		out.startBlock();

		// write out the union class and the discriminator
		out.println("// instance variables");
		out.println("private " + Util.toJavaType(_switchType) + " _disc;");

		// if there is a default case, add an instance field for it.
		if (_hasDefault)
		{
			out.print("private " + Util.toJavaType(_switchType) + " _default = ");
			if (_switchType.isEnumType())
				out.print(Util.toJavaType(_switchType) + ".");
			out.println(generateLiteralForDefault() + ";");
		}

		// write out the value field for this object which holds the actual value
		// for this object
		out.println("private java.lang.Object _value = null;");
		// Setting the discriminator and the value always goes together with this flag in every
		// generated modifier.
		out.println("private boolean _initialized = false;");
		out.println();

		// generate the default initializer
		out.println("// default constructor");
		out.println("public " + _typeName + "() {}");

		// generate the discriminator method -- accessor only
		out.println();
		out.println("// accessor for discriminator");
		out.println("public " + Util.toJavaType(_switchType) + " discriminator() {");
		out.startBlock();
		out.println("return _disc;");
		out.endBlock();
		out.println("}");

		// generate all the methods for the union case
		// which is just a giant Holder class.
		for (int i = 0; i < _members.length; i++)
		{
			ASTUnionMember curr = _members[i];
			ASTCase[] cases = curr.getCases();
			ASTStructMember s = curr.getElement();
			ASTType memberType = s.getType();
			// Only the first declarator of a branch names its methods.
			String memberName = Util.mapJavaKeyword(s.getDeclarators()[0].getName());

			/*
			 * Start generating the accessor method and the modifiers
			 */
			out.println();
			out.println("// accessor for method \"" + memberName + "\"");
			out.println("public " + Util.toJavaType(memberType, s.getDeclarators()[0]) + " " + memberName + "() {");
			out.startBlock();

			// if the union is not initialized, throw an exception
			out.println("// make sure union is initialized");
			// _initialized stays false until some modifier runs, so an accessor on a newly built
			// union throws instead of casting a null _value.
			out.println("if (!_initialized) {");
			out.startBlock();
			out.println("throw new org.omg.CORBA.BAD_OPERATION(\"" + memberName + "\");");
			out.endBlock();
			out.println("}");

			// Generate the switch statement that checks the discriminator
			generateErrorCheckingSwitch(out, curr, i, "_disc");

			// generate the result
			out.println();
			out.println("// return the result");
			// Base-type values are boxed in their Holder class. The modifiers wrap with the same
			// Holder, so the accessor and modifiers must change together.
			if (memberType.isBaseType() && !s.getDeclarators()[0].isArray())
			{
				ASTType realType = memberType.getReducedType();
				out.println("return ((" +  Util.generateHolderName(realType) + ") _value).value;");
			}
			else
			{
				out.println("return (" + Util.toJavaType(memberType, s.getDeclarators()[0]) + ") _value;");
			}
			out.endBlock();
			out.println("}");

			// generate the modifier for the special case of one value
			out.println();
			out.println("// modifier for method \"" + memberName + "\"");
			out.println("public void " + memberName + "(" + Util.toJavaType(memberType, s.getDeclarators()[0]) + " value) {");
			out.startBlock();
			out.println("_initialized = true;");
			out.print("_disc = ");

			// generate what discriminator to set, the value is important
			if (curr.hasDefaultCase())
			{
				out.println("_default;");
			}
			else
			{
				// use the value of the first case label
				ASTLiteral literal = cases[0].getCaseValue();
				out.print("(" + Util.toJavaType(_switchType) + ") ");
				if (_switchType.isBooleanType())
					out.println((literal.getBooleanValue() ? "true" : "false") + ";");
				else
				{
					if (_switchType.isEnumType())
					{
						out.print(Util.toJavaType(_switchType) + ".");
					}
					out.println((_switchType.isEnumType() ? literal.getImage() : literalText(literal)) + ";");
				}
			}
			if (memberType.isBaseType() && !s.getDeclarators()[0].isArray())
			{
				ASTType realType = memberType.getReducedType();
				out.println("_value = new " + Util.generateHolderName(realType) + "(value);");
			}
			else
			{
				out.println("_value = value;");
			}
			out.endBlock();
			out.println("}");

			if (cases.length > 1 || curr.hasDefaultCase())
			{
				out.println();
				out.println("// modifier for method \"" + memberName + "\"");
				// generate the modifier for the special case of more than one value
				out.println("public void " + memberName + "(" + Util.toJavaType(_switchType) +
								" disc, " + Util.toJavaType(memberType, s.getDeclarators()[0]) + " value) {");
				out.startBlock();
				// generate the switch statement with default, throw an exception, break
				generateErrorCheckingSwitch(out, curr, i, "disc");

				out.println();
				out.println("_initialized = true;");
				out.println("_disc = disc;");
				if (memberType.isBaseType() && !s.getDeclarators()[0].isArray())
				{
					ASTType realType = memberType.getReducedType();
					out.println("_value = new " + Util.generateHolderName(realType) + "(value);");
				}
				else
				{
					out.println("_value = value;");
				}
				out.endBlock();
				out.println("}");
			}
		}

		out.endBlock();
		out.println("}");
		out.flush();
		out.close();
	}

	private void generateErrorCheckingSwitch(Formatter out, ASTUnionMember curr, int memberIndex, String discName)
	{
		ASTStructMember s = curr.getElement();
		String memberName = Util.mapJavaKeyword(s.getDeclarators()[0].getName());

		// Generate the switch statement with default, throw an exception, then break
		out.println();
		out.println("// check the discriminator");
		generateSwitch(out, discName);
		out.startBlock();
		// If current has the default case, generate the cases
		// for every other branch and generate the break.
		// Otherwise generate the cases for current and generate
		// the default error block.
		if (curr.hasDefaultCase())
		{
			// For the default branch, every other branch's labels fall through to the throw, and
			// any value matched by no branch reaches "default: break".
			for (int i = 0; i < _members.length; i++)
			{
				if (i != memberIndex)
					generateCaseLabels(out, _members[i].getCases());
			}
			if (_members.length > 1)
			{
				out.startBlock();
				out.println("throw new org.omg.CORBA.BAD_OPERATION(\"" + memberName + "\");");
				out.endBlock();
			}
			out.println("default:");
			out.startBlock();
			out.println("break;");
			out.endBlock();
		}
		else
		{
			// deal with cases here
			generateCaseLabels(out, curr.getCases());
			out.startBlock();
			out.println("break;");
			out.endBlock();
			out.println("default:");
			out.startBlock();
			out.println("throw new org.omg.CORBA.BAD_OPERATION(\"" + memberName + "\");");
			out.endBlock();
		}
		out.endBlock();
		out.println("}");
	}

	/**
	 * Finds a discriminator value that is not used by any non-default
	 * case, to be used when the default branch is set.  Returns null
	 * if no such value is found.
	 */
	private String generateLiteralForDefault()
	{
		String result = null;

		if (_switchType.isIntegerType())
		{
			// search the short range
			for (long i = -32768; i < 32767 ; i++)
			{
				boolean found = true;
				for (int j = 0; j < _allCases.length; j++)
				{
					if (_allCases[j].isDefault())
						continue;
					ASTLiteral c = _allCases[j].getCaseValue();
					if (c.getLongValue() == i)
					{
						found = false;
						break;
					}
				}
				if (found)
					return "" + i;
			}
			return result;
		}

		if (_switchType.isBooleanType())
		{
			// use the opposite of the first non-default case value
			for (int i = 0; i < _allCases.length; i++)
			{
				if (_allCases[i].isDefault())
					continue;
				ASTLiteral c = _allCases[i].getCaseValue();
				if (c.getBooleanValue())
					return "false";
				else
					return "true";
			}
			return result;
		}

		if (_switchType.isCharType())
		{
			// check ISO 8859-1
			for (int i = 0; i < 256; i++)
			{
				boolean found = true;
				for (int j = 0; j < _allCases.length; j++)
				{
					if (_allCases[j].isDefault())
						continue;
					ASTLiteral c = _allCases[j].getCaseValue();
					if (c.getCharValue() == i)
					{
						found = false;
						break;
					}
				}
				if (found)
					return "'\\" + Integer.toOctalString(i) + "'";
			}
			return result;
		}

		if (_switchType.isEnumType())
		{
			ASTEnum e = (ASTEnum)_switchType.getConstructedType();
			ASTIdentifier[] labels = e.getEnumLabels();
			// This returns the bare name of the first enum label that no case uses.
			// generateUnionClass adds the type-name prefix to it.
			for (int i = 0; i < labels.length; i++)
			{
				boolean found = true;
				for (int j = 0; j < _allCases.length; j++)
				{
					if (_allCases[j].isDefault())
						continue;
					ASTEnumLabel c = (ASTEnumLabel)_allCases[j].getCaseValue();
					if (labels[i].getName().equals(c.getName()))
					{
						found = false;
						break;
					}
				}
				if (found)
					return labels[i].getName();
			}
		}

		return result;
	}

	/**
	 * Generates the java code to read in the members of the this union.
	 */
	public void generateRead(Formatter out)
	{
		out.println(_fullTypeName + " result = new " + _fullTypeName + "();");
		out.print(Util.toJavaType(_switchType) + " ");
		Util.generateRead(out, _switchType, "_disc");
		generateSwitch(out, "_disc");
		out.startBlock();

		// loop through each member and generate the appropriate block
		for (int i = 0; i < _members.length; i++)
		{
			ASTUnionMember curr = _members[i];
			ASTCase[] cases = curr.getCases();
			ASTStructMember s = curr.getElement();

			// generate the case labels. e.g., case 1: default:.
			generateCaseLabels(out, cases);

			// generate the block
			out.println("{");
			out.startBlock();

			// read in the value of s
			ASTType memberType = s.getType();
			ASTDeclarator declarator = s.getDeclarators()[0];
			out.println(Util.toJavaType(memberType, s.getDeclarators()[0]) + " _tmp;");
			Util.generateRead(out, memberType, declarator, "_tmp");
			out.println("result." + Util.mapJavaKeyword(declarator.getName()) + "(" +
				(cases.length > 1 || curr.hasDefaultCase() ? "_disc, " : "") + "_tmp);");

			out.endBlock();
			out.println("}");

			// finally, generate the break statement since each actual case block
			// need not check for this.
			out.println("break;");
		}

		out.endBlock();
		out.println("}");
		out.println("return result;");
	}

	/**
	 * The computed value of a non-enum label, so labels written as expressions or constant names
	 * come out as Java literals.
	 */
	private String literalText(ASTLiteral literal)
	{
		return _switchType.isCharType() ? "" + (int) literal.getCharValue() : literal.getLongValue() + "L";
	}

	private void generateSwitch(Formatter out, String discName)
	{
		// Java cannot switch on a boolean or an enum object, so the switch uses the enum's int
		// value() or maps a boolean to 1 or 0. The case labels from generateNonDefaultCaseLabel
		// must use the same encoding.
		out.print("switch (" + discName);
		if (_switchType.isEnumType())
			out.print(".value()");
		else
		if (_switchType.isBooleanType())
			out.print("?1:0");
		out.println(") {");
	}

	private void generateCaseLabels(Formatter out, ASTCase[] caseList)
	{
		// loop through each case of the current branch, generating the
		// appropriate case labels.
		for (int i = 0; i < caseList.length; i++)
		{
			ASTCase currCase = caseList[i];
			if (currCase.isDefault())
				out.println("default:");
			else
				generateNonDefaultCaseLabel(out, currCase);
		}
	}

	private void generateNonDefaultCaseLabel(Formatter out, ASTCase currCase)
	{
		ASTLiteral literal = currCase.getCaseValue();
		out.print("case ");
		if (literal instanceof ASTEnumLabel)
			out.print(Util.toJavaType(_switchType) + "._" + literal.getImage());
		else
		if (literal.getTypeId() == ASTType.BOOLEAN)
		{
			// boolean discriminators are switched on as 1 or 0
			out.print(literal.getBooleanValue() ? "1" : "0");
		}
		else
			out.print("(" + Util.toJavaType(_switchType) + ") " + literalText(literal));
		out.println(" :");
	}

	/**
	 * Generates the java code to write out the members of the this union.
	 */
	public void generateWrite(Formatter out)
	{
		Util.generateWrite(out, _switchType, "_value.discriminator()");
		generateSwitch(out, "_value.discriminator()");
		out.startBlock();

		// loop through each member and generate the appropriate block
		for (int i = 0; i < _members.length; i++)
		{
			ASTUnionMember curr = _members[i];
			ASTCase[] cases = curr.getCases();
			ASTStructMember s = curr.getElement();

			// generate the case labels. e.g., case 1: default:.
			generateCaseLabels(out, cases);

			// generate the block
			out.println("{");
			out.startBlock();

			// write out the value of s
			ASTType memberType = s.getType();
			ASTDeclarator declarator = s.getDeclarators()[0];
			String memberName = Util.mapJavaKeyword(declarator.getName());
			out.println(Util.toJavaType(memberType, s.getDeclarators()[0]) + " " + memberName + " = _value." + memberName + "();");
			Util.generateWrite(out, memberType, declarator, memberName);

			out.endBlock();
			out.println("}");

			// finally, generate the break statement since each actual case block
			// need not check for this.
			out.println("break;");
		}

		out.endBlock();
		out.println("}");
	}

	public void generateType(Formatter out)
	{
		out.println("org.omg.CORBA.UnionMember[] members = ");
		out.startBlock();
		// The array holds one UnionMember per case label, default included. _numCases must equal
		// the total number of labels over all members, since memberIdx counts across all of them.
		out.println("new org.omg.CORBA.UnionMember[" + _numCases + "];");
		out.endBlock();

		int memberIdx = 0;

		// loop through each member and generate the appropriate block
		for (int i = 0; i < _members.length; i++)
		{
			ASTUnionMember curr = _members[i];
			ASTCase[] cases = curr.getCases();
			ASTStructMember s = curr.getElement();

			ASTType memberType = s.getType();
			ASTDeclarator declarator = s.getDeclarators()[0];
			String memberName = Util.mapJavaKeyword(declarator.getName());

			for (int j = 0; j < cases.length; j++)
			{
				ASTCase aCase = cases[j];
				ASTLiteral literal = aCase.getCaseValue();

				// The braces scope _label so that it can be declared again for every case label.
				out.println("{");
				out.startBlock();
				out.println("org.omg.CORBA.Any _label = _orb().create_any();");
				if (aCase.isDefault())
					out.println("_label.insert_octet((byte) 0);"); // coders and decoders must agree on this!
				else
					out.println(Util.generateInsertAnyString(_switchType, "_label",
										(literal instanceof ASTEnumLabel) ?
											(Util.toJavaType(_switchType) + "." + literal.getImage()) :
											("(" + Util.toJavaType(_switchType) + 
											") " + 
											((_switchType.getTypeId() == ASTType.BOOLEAN) ? 
												(literal.getBooleanValue() ? "true" : "false") : 
												literalText(literal)) + ""
										)));
				out.println("members[" + (memberIdx++) + "] = new org.omg." + "CORBA.UnionMember(\"" + 
							memberName + "\", _label, " + Util.generateTypeCode(memberType, declarator) + ", null);");
				out.endBlock();
				out.println("}");
			}
		}
		out.println();

		out.println("_type = _orb().create_union_tc(id(), \"" + _union.getName() + "\", " + 
						Util.generateTypeCode(_switchType) + ", members);");
	}

	public boolean supportsRecursion()
	{
		return true;
	}

	public boolean supportsNarrow()
	{
		return false;
	}

	public void generateAdditionalStuff(Formatter out, Environment env)
	{
	}

	public void generateNarrow(Formatter out, Environment env)
	{
	}
}
