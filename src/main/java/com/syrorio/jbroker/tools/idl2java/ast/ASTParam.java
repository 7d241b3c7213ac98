package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST Node for Param.
 *
 */
public class ASTParam extends ASTNode {

	//
	// Public Members
	//
	public static final int MODE_IN = 1;
	/**
	 * Modes are plain ints: nothing here checks that a stored mode is one of these three values.
	 */
	public static final int MODE_OUT = 2;
	public static final int MODE_INOUT = 3;

	//
	// Private Members
	//
	private int _mode;
	private ASTType _type;

	//
	// Public Constructor(s)
	//

	/**
	 *  The constructor for ASTParam.
	 *
	 *@param  parser  The parser for reporting messages.
	 */
	public ASTParam(IDLParser parser) {
		super(parser, NODE_PARAM);
	}

	/**
	 *  Initialize the param node.
	 *
	 *@param  ident  The ASTIdentifier representing this Param.
	 *@param  mode   The mode of this AST_Parameter.
	 *@param  type   The idl to java type node of this AST_Parameter.
	 */
	public void initialize(ASTIdentifier ident, int mode, ASTType type) {
		setIdentifier(ident);
		// Stored as given, with no range check.
		_mode = mode;
		_type = type;
	}



	/**
	 *  Get the Mode of this Param.
	 *
	 *@return  The Mode value
	 */
	public int getMode() {
		// Returns 0, which matches no MODE constant, if initialize was never called.
		return _mode;
	}


	/**
	 *  Get the ASTType for this Param.
	 *
	 *@return  The parameterType value
	 */
	public ASTType getParameterType() {
		return _type;
	}

}

// End of File
