/*
 * Holds a constant value from IDL, typed by an ASTType code, and evaluates constant expressions in
 * place. Each operation reads this literal as the left operand and an optional right operand, then
 * overwrites this literal's value with the result; a null right operand means a unary operation.
 * Values are boxed in one Object field whose class follows the type code (Boolean, Character,
 * String, Long, Double or BigDecimal). The typed getters therefore cast, and they fail when called
 * for the wrong type. The initialize methods set type, value and source token together.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.IDLParserConstants;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;
import com.syrorio.jbroker.tools.idl2java.parser.Token;

import java.math.BigDecimal;

public class ASTLiteral extends ASTNode implements Cloneable
{
	/**
	 * Boxed value whose class must match _typeId; every initialize method sets both.
	 */
	private Object _value;
	private int _typeId;
	/**
	 * Source token, used for error positions and for getImage.
	 */
	protected Token _token;
	
public ASTLiteral(IDLParser p)
{
	super(p, NODE_LITERAL);
}
//----------------------------------------------------------------------------
protected ASTLiteral(IDLParser p, int kind)
{
	super(p, kind);
}
//----------------------------------------------------------------------------
public int getTypeId()
{
	return _typeId;
}
//----------------------------------------------------------------------------
public Token getToken()
{
	return _token;
}
//----------------------------------------------------------------------------
public String getImage()
{
	return _token.image;
}
//----------------------------------------------------------------------------
public boolean equals(Object obj)
{
	boolean ret = false;
	if (obj instanceof ASTLiteral)
	{
		ASTLiteral lit = (ASTLiteral)obj;
		// Equal only when the type codes match and the boxed values are equal. For fixed values
		// BigDecimal.equals also compares scale, so 1.0 and 1.00 differ.
		ret =  _typeId == lit._typeId && _value.equals(lit._value);
	}
	return ret;
}
//----------------------------------------------------------------------------
public void doBitwiseOperation(int op, ASTLiteral right) throws ParseException
{
	// Enum labels are rejected before any value is read. The error is marked with the token of
	// whichever operand is a label.
	if (this instanceof ASTEnumLabel || right != null && right instanceof ASTEnumLabel)
		throw new SemanticException("enum labels cannot be used as literals",
			this instanceof ASTEnumLabel ? _token : right._token);
	long lft = 0;
	long rgt = 0;
	// Both operands must be of integer type. If this one is, the right operand must be the
	// offender, so its token is reported. For BIT_NOT right is null and rgt stays 0.
	if (_typeId != ASTType.LONG || right != null && right._typeId != ASTType.LONG)
		throw new SemanticException("Bitwise operations require integer arguments",
			_typeId == ASTType.LONG ? right._token : _token);
	lft = getLongValue();
	if (right != null)
		rgt = right.getLongValue();
	switch(op)
	{
	case IDLParserConstants.BIT_AND:
		_value = new Long(lft & rgt);
		break;
	case IDLParserConstants.BIT_OR:
		_value = new Long(lft | rgt);
		break;
	case IDLParserConstants.BIT_XOR:
		_value = new Long(lft ^ rgt);
		break;
	case IDLParserConstants.BIT_LSHIFT:
		// Java uses only the low six bits of a long shift count, so a count of 65 shifts by 1.
		_value = new Long(lft << (int)rgt);
		break;
	case IDLParserConstants.BIT_RSHIFT:
		// Logical shift: zeros enter from the left, so -8 >>> 1 gives 9223372036854775804 rather
		// than -4.
		_value = new Long(lft >>> (int)rgt);
		break;
	case IDLParserConstants.BIT_NOT:
		_value = new Long(~lft);
		break;
	}
}
//----------------------------------------------------------------------------
public void doArithmeticOperation(int op, ASTLiteral right) throws ParseException
{
	if (this instanceof ASTEnumLabel || right != null && right instanceof ASTEnumLabel)
		throw new SemanticException("enum labels cannot be used as literals",
			this instanceof ASTEnumLabel ? _token : right._token);
	// Same-type cases are tested first, and a null right operand (unary plus or minus) falls into
	// them. The later branches only sort mismatches into messages. For example, 1 + 2.0 pairs LONG
	// with DOUBLE and is reported at the right operand's token.
	if (_typeId == ASTType.LONG && (right == null || right._typeId == ASTType.LONG))
		doArithmeticLongOperation(op, right);
	else if (_typeId == ASTType.DOUBLE && (right == null || right._typeId == ASTType.DOUBLE))
		doArithmeticDoubleOperation(op, right);
	else if (_typeId == ASTType.FIXED && (right == null || right._typeId == ASTType.FIXED))
		doArithmeticFixedOperation(op, right);
	else if (_typeId == ASTType.LONG && right._typeId == ASTType.DOUBLE ||
		_typeId == ASTType.DOUBLE && right._typeId == ASTType.LONG)
		throw new SemanticException("mixed integer and float arithmetic expression", right._token);
	else if (_typeId == ASTType.FIXED && right._typeId == ASTType.DOUBLE ||
		_typeId == ASTType.DOUBLE && right._typeId == ASTType.FIXED)
		throw new SemanticException("mixed fixed and float arithmetic expression", right._token);
	else if (_typeId == ASTType.LONG && right._typeId == ASTType.FIXED ||
		_typeId == ASTType.FIXED && right._typeId == ASTType.LONG)
		throw new SemanticException("mixed integer and fixed arithmetic expression", right._token);
	else
	throw new SemanticException("non numeric argument(s) to arithmetic operation");
}
//----------------------------------------------------------------------------
private void doArithmeticFixedOperation(int op, ASTLiteral right) throws ParseException
{
	BigDecimal lft, rgt = null;
	lft = getFixedValue();
	if (right != null)
		rgt = right.getFixedValue();
	switch (op)
	{
	case IDLParserConstants.PLUS:
		// Unary plus leaves the value unchanged.
		_value = (right == null ? (BigDecimal)_value : lft.add(rgt));
		break;
	case IDLParserConstants.MINUS:
		_value = (right == null ? lft.negate() : lft.subtract(rgt));
		break;
	case IDLParserConstants.MULTIPLY:
		_value = lft.multiply(rgt);
		break;
	case IDLParserConstants.DIVIDE:
		try 
		{
			// The quotient keeps the left operand's scale and rounds away from zero, so 1.0 / 3.0
			// gives 0.4. The ArithmeticException from a zero divisor becomes a SemanticException.
			_value = lft.divide(rgt, BigDecimal.ROUND_UP);
		}
		catch (Exception exc)
		{
			throw new SemanticException("exception during fixed division");
		}
		break;
	case IDLParserConstants.MODULO:
		throw new SemanticException("MODULO operator cannot be applied to fixed literals");
	default:
		break;
	}
}
//----------------------------------------------------------------------------
private void doArithmeticDoubleOperation(int op, ASTLiteral right) throws ParseException
{
	double lft, rgt = 0;
	lft = getDoubleValue();
	if (right != null)
		rgt = right.getDoubleValue();
	switch (op)
	{
	case IDLParserConstants.PLUS:
		_value = (right == null ? (Double)_value : new Double(lft + rgt));
		break;
	case IDLParserConstants.MINUS:
		_value = (right == null ? new Double(-lft) : new Double(lft - rgt));
		break;
	case IDLParserConstants.MULTIPLY:
		_value = new Double(lft * rgt);
		break;
	case IDLParserConstants.DIVIDE:
		// Floating division by zero gives infinity or NaN, not an error.
		_value = new Double(lft / rgt);
		break;
	case IDLParserConstants.MODULO:
		throw new SemanticException("MODULO operator cannot be applied to float literals");
	default:
		break;
	}
}
//----------------------------------------------------------------------------
private void doArithmeticLongOperation(int op, ASTLiteral right) throws ParseException
{
	long lft, rgt = 0;
	lft = getLongValue();
	if (right != null)
		rgt = right.getLongValue();
	switch (op)
	{
	case IDLParserConstants.PLUS:
		_value = (right == null ? (Long)_value : new Long(lft + rgt));
		break;
	case IDLParserConstants.MINUS:
		_value = (right == null ? new Long(-lft) : new Long(lft - rgt));
		break;
	case IDLParserConstants.MULTIPLY:
		_value = new Long(lft * rgt);
		break;
	case IDLParserConstants.DIVIDE:
		_value = new Long(lft / rgt);
		break;
	case IDLParserConstants.MODULO:
		// Java's remainder takes the sign of the left operand, so -7 % 3 is -1.
		_value = new Long(lft % rgt);
		break;
	default:
		break;
	}
}
//----------------------------------------------------------------------------
public void initializeFromLiteral(ASTLiteral lit)
{
	// Copies type, value and token from lit. A type code not listed here leaves this literal
	// unchanged.
	switch (lit._typeId)
	{
	case ASTType.BOOLEAN:
		initializeAsBoolean(lit.getBooleanValue(), lit._token);
		break;
	case ASTType.CHAR:
		initializeAsChar(lit.getCharValue(), lit._token, false);
		break;
	case ASTType.WCHAR:
		initializeAsChar(lit.getCharValue(), lit._token, true);
		break;
	case ASTType.STRING:
		initializeAsString(lit.getStringValue(), lit._token, false);
		break;
	case ASTType.WSTRING:
		initializeAsString(lit.getStringValue(), lit._token, true);
		break;
	case ASTType.LONG:
		initializeAsLong(lit.getLongValue(), lit._token);
		break;
	case ASTType.DOUBLE:
		initializeAsDouble(lit.getDoubleValue(), lit._token);
		break;
	case ASTType.FIXED:
		initializeAsFixed(lit.getFixedValue(), lit._token);
		break;
	}
}
//----------------------------------------------------------------------------
public void initializeAsBoolean(boolean val, Token t)
{
	_typeId = ASTType.BOOLEAN;
	_value = new Boolean(val);
	_token = t;
}
//----------------------------------------------------------------------------
public void initializeAsChar(char val, Token t, boolean wide)
{
	// The wide flag only picks the type code; the stored value is the same Character either way.
	_typeId = wide ? ASTType.WCHAR : ASTType.CHAR;
	_value = new Character (val);
	_token = t;
}
//----------------------------------------------------------------------------
public void initializeAsString(String val, Token t, boolean wide)
{
	_typeId = wide ? ASTType.WSTRING : ASTType.STRING;
	_value = val;
	_token = t;
}
//----------------------------------------------------------------------------
public void initializeAsLong(long val, Token t)
{
	_typeId = ASTType.LONG;
	_value = new Long (val);
	_token = t;
}
//----------------------------------------------------------------------------
public void initializeAsDouble(double val, Token t)
{
	_typeId = ASTType.DOUBLE;
	_value = new Double(val);
	_token = t;
}
//----------------------------------------------------------------------------
public void initializeAsFixed(BigDecimal val, Token t)
{
	_typeId = ASTType.FIXED;
	// Zero has scale 0, so subtracting it keeps val's value and scale: 2.50 stays 2.50.
	_value  = val.subtract(new BigDecimal(0.0));
	_token = t;
}
//----------------------------------------------------------------------------
public char getCharValue()
{
	return ((Character)_value).charValue();
}
//----------------------------------------------------------------------------
public String getStringValue()
{
	return ((String)_value);
}
//----------------------------------------------------------------------------
public boolean getBooleanValue()
{
	return ((Boolean)_value).booleanValue();
}
//----------------------------------------------------------------------------
public long getLongValue()
{
	return ((Long)_value).longValue();
}
//----------------------------------------------------------------------------
public double getDoubleValue()
{
	return ((Double)_value).doubleValue();
}
//----------------------------------------------------------------------------
public BigDecimal getFixedValue()
{
	return ((BigDecimal)_value);
}
//----------------------------------------------------------------------------
public int getPositiveIntConst() throws ParseException
{
	// Zero passes the check, so "positive" here means non-negative. The error points at the
	// parser's current token rather than at this literal's token.
	if (_typeId != ASTType.LONG || getLongValue() < 0)
		throw new SemanticException("positive integer literal expected", _parser.token);
	return (int)getLongValue();
}
//----------------------------------------------------------------------------
}
