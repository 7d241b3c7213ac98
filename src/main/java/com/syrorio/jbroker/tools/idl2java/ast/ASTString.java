package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST Node for IDL ASTString
 *
 */
public class ASTString extends ASTType {

	//
	// Private Static Members
	//
	private static final int UNBOUNDED = -1;

	//
	// Private Members
	//
	private int _bound = UNBOUNDED;

	//
	// Constructors
	//

	/**
	 *  Constructor for ASTString
	 */
	public ASTString(IDLParser parser) {
		super(parser, NODE_STRING);
	}

	/**
	 *  Checks whether this string is bounded.
	 */
	public boolean isBounded() {
		// Any value other than -1, including 0, counts as bounded.
		return (_bound == UNBOUNDED ? false : true);
	}

	/**
	 *  Set the bound for this string.
	 *
	 *@param  bound  The new bound value
	 */
	public void setBound(int bound) {
		// No range check: a negative value other than -1 is stored and reports as bounded.
		_bound = bound;
	}

	/**
	 *  Gets the bound value
	 */
	public int getBound() {
		return _bound;
	}
}

// End of File
