/*
 * Represents an IDL type as a numeric type id plus, for named types, the declaration node it wraps
 * and the scoped name it was written with. setScopedName resolves the name, and computeNodeType
 * picks the id from the class of the resolved node. setInterface, setValue, setTypedef and
 * setConstructedType store that id and node and copy the node's identifier. The is... predicates
 * classify by id. getReducedType follows typedef chains so that isBaseType can look through
 * aliases. The typed getters throw Error when the id does not match.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

/**
 *  The AST Node for IDL ASTType
 *
 */
public class ASTType extends ASTNode {

	//
	// Public Members
	//
	public static final int ANY = 0;
	/**
	 * Type ids run from 0 to 29; _typeId holds exactly one of them at a time, and the predicates
	 * below compare it directly.
	 */
	public static final int CHAR = 1;
	public static final int WCHAR = 2;
	public static final int OCTET = 3;
	public static final int BOOLEAN = 4;
	public static final int SHORT = 5;
	public static final int USHORT = 6;
	public static final int LONG = 7;
	public static final int ULONG = 8;
	public static final int LONG_LONG = 9;
	public static final int ULONG_LONG = 10;
	public static final int FLOAT = 11;
	public static final int DOUBLE = 12;
	public static final int LONG_DOUBLE = 13;
	public static final int OBJECT = 14;
	public static final int STRING = 15;
	public static final int WSTRING = 16;
	public static final int FIXED = 17;
	public static final int STRUCT = 18;
	public static final int UNION = 19;
	public static final int ENUM = 20;
	public static final int SEQUENCE = 21;
	public static final int NATIVE = 22;
	public static final int TYPEDEF = 23;
	public static final int INTERFACE = 24;
	public static final int TYPECODE = 25;
	public static final int VALUEBASE = 26;
	public static final int VALUETYPE = 27;
	public static final int STRINGVALUE = 28;
	public static final int WSTRINGVALUE = 29;

	//
	// Private Members
	//
	private int _typeId;
	/**
	 * Holds the declaration node for named types; it is set only by setInterface, setValue,
	 * setTypedef and setConstructedType.
	 */
	private ASTNode _wrappedType;
	/**
	 * Only setScopedName assigns this; until then getScopedName throws Error.
	 */
	private ASTScopedName _sname;


	//
	// Public Constructor(s)
	//

	/**
	 *  Constructor for ASTType
	 */
	protected ASTType(IDLParser parser, int nodeType) {
		super(parser, nodeType);
	}

	public ASTType(IDLParser parser) {
		super(parser, NODE_TYPE);
	}

	public int getTypeId() {
		return _typeId;
	}

	/**
	 * Always throws, so a long double in the input stops parsing with a semantic error at the
	 * parser's current token.
	 */
	public void setLongDouble() throws ParseException {
		throw new SemanticException("type \"long double\" is not supported by the Java mapping", _parser.token);
	}

	public void setTypeId(int typeId) {
		_typeId = typeId;
	}

	public ASTScopedName getScopedName() {
		if (_sname != null)
			return _sname;
		throw new Error("not a scoped name type");
	}

	/**
	 * _sname is stored before resolution, so it is kept even if resolvedNode throws ParseException
	 * for an unknown name. computeNodeType then sets _typeId, _wrappedType and the identifier in
	 * one step.
	 */
	public void setScopedName(ASTScopedName sname) throws ParseException {
		_sname = sname;
		_typeId = computeNodeType(_sname.resolvedNode());
	}

	public void setInterface(ASTInterface iface) {
		_typeId = INTERFACE;
		_wrappedType = iface;
		setIdentifier(iface.getIdentifier());
	}

	public ASTInterface getInterface() {
		if (_typeId == INTERFACE)
			return (ASTInterface) _wrappedType;
		throw new Error("not a typedef");
	}

	public ASTValue getValue() {
		if (_typeId == VALUETYPE)
			return (ASTValue) _wrappedType;
		throw new Error("not a valuetype");
	}

	public void setValue(ASTValue value) {
		_typeId = VALUETYPE;
		_wrappedType = value;
		setIdentifier(value.getIdentifier());
	}

	public void setTypedef(ASTTypedef tdef) {
		_typeId = TYPEDEF;
		_wrappedType = tdef;
		setIdentifier(tdef.getIdentifier());
	}

	public ASTTypedef getTypedef() {
		if (_typeId == TYPEDEF)
			return (ASTTypedef) _wrappedType;
		throw new Error("not a typedef");
	}

	/**
	 * Checks run in order and the first matching class wins. Any other resolved node class raises
	 * a SemanticException at the current token instead of returning an id.
	 */
	private int computeNodeType(ASTNode node)
	    throws ParseException {
		if (node instanceof ASTInterface) {
			setInterface((ASTInterface) node);
		} else if (node instanceof ASTTypedef) {
			setTypedef((ASTTypedef) node);
		} else if (node instanceof ASTStruct) {
			setConstructedType(node, STRUCT);
		} else if (node instanceof ASTUnion) {
			setConstructedType(node, UNION);
		} else if (node instanceof ASTEnum) {
			setConstructedType(node, ENUM);
		} else if (node instanceof ASTNative) {
			setConstructedType(node, NATIVE);
		} else if (node instanceof ASTValue) {
			setConstructedType(node, VALUETYPE);
		} else {
			throw new
			    SemanticException("\"" + node.getName() + "\" is not a CORBA Type", _parser.token);
		}
		return _typeId;
	}

	public void setConstructedType(ASTNode node, int typeId) {
		_typeId = typeId;
		_wrappedType = node;
		setIdentifier(node.getIdentifier());
	}

	public ASTNode getConstructedType() {
		return _wrappedType;
	}

	/**
	 * Looks only at this node's own id, so a typedef alias of long has id TYPEDEF and gives false
	 * here.
	 */
	public boolean isValidSwitchType() {
		return isIntegerType() ||
		    isCharType() ||
		    isBooleanType() ||
		    isEnumType();
	}

	public boolean isEnumType() {
		return _typeId == ENUM;
	}

	public boolean isStringValueType() {
		return _typeId == STRINGVALUE || _typeId == WSTRINGVALUE;
	}


	public boolean isBooleanType() {
		return _typeId == BOOLEAN;
	}

	public boolean isIntegerType() {
		return (_typeId == SHORT) || (_typeId == USHORT) || (_typeId == LONG) ||
		    (_typeId == ULONG) || (_typeId == LONG_LONG) || (_typeId == ULONG_LONG);
	}

	public boolean isValueType() {
		return _typeId == VALUETYPE;
	}

	public boolean isValueBaseType() {
		return _typeId == VALUEBASE;
	}

	public boolean isMappedToJavaPrimitiveType() {
		return _typeId == FLOAT || _typeId == DOUBLE || _typeId == LONG_DOUBLE ||
		    _typeId == SHORT || _typeId == USHORT || _typeId == LONG || _typeId == ULONG ||
		    _typeId == LONG_LONG || _typeId == ULONG_LONG || _typeId == CHAR || _typeId == WCHAR ||
		    _typeId == BOOLEAN || _typeId == OCTET;
	}

	/**
	 * True for primitives, string, wstring, any, fixed, Object, ValueBase, TypeCode and the string
	 * value boxes. Sequence, typedef, interface and constructed ids give false.
	 */
	public static boolean isBaseType(ASTType t) {
		// basic types
		switch (t._typeId) {
			case FLOAT:
			case DOUBLE:
			case LONG_DOUBLE:
			case SHORT:
			case USHORT:
			case LONG:
			case ULONG:
			case LONG_LONG:
			case ULONG_LONG:
			case CHAR:
			case WCHAR:
			case STRING:
			case WSTRING:
			case BOOLEAN:
			case OCTET:
			case ANY:
			case FIXED:
			case OBJECT:
			case VALUEBASE:
			case TYPECODE:
			case STRINGVALUE:
			case WSTRINGVALUE:
			    return true;
		}
		return false;
	}

	/**
	 * Unwraps typedef chains: with typedef long A and typedef A B, B reduces to A and then to
	 * long. It stops at a typedef whose declarator is an array, so typedef long Arr[3] stays Arr.
	 */
	public ASTType getReducedType() {
		ASTType result = this;
		while (result.isTypedef() && !result.getTypedef().getDeclarator().isArray()) {
			result = result.getTypedef().getType();
		}
		return result;
	}

	/**
	 * Tests the own id first, then the reduced type, so a typedef of string counts as a base type.
	 */
	public boolean isBaseType() {
		if (isBaseType(this))
			return true;
		return isBaseType(getReducedType());
	}


	public boolean isSequence() {
		return _typeId == SEQUENCE;
	}

	public boolean isFixedType() {
		return _typeId == FIXED;
	}


	public boolean isCharType() {
		return _typeId == CHAR || _typeId == WCHAR;
	}

	public boolean isStringType() {
		return _typeId == STRING || _typeId == WSTRING;
	}


	public boolean isTemplateType() {
		return _typeId == SEQUENCE || _typeId == STRING || _typeId == WSTRING ||
		    _typeId == FIXED;
	}

	/**
	 * The base check sees through typedefs; the template check uses this node's own id only.
	 */
	public boolean isSimpleType() {
		return isBaseType() || isTemplateType();
	}

	public boolean isInterface() {
		return _typeId == INTERFACE;
	}

	public boolean isTypedef() {
		return _typeId == TYPEDEF;
	}

	/**
	 * Covers struct, union, enum, valuetype and native; interface and typedef ids are not
	 * included.
	 */
	public boolean isConstructedType() {
		return _typeId == STRUCT || _typeId == UNION || _typeId == ENUM ||
		    _typeId == VALUETYPE || _typeId == NATIVE;
	}
}

// End of File
