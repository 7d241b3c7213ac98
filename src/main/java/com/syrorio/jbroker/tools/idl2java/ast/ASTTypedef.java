package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST_Node for IDL Typedefs.
 *
 */

public class ASTTypedef extends ASTNode {

	//
	// Private Members
	//
	private ASTType _type;
	private ASTDeclarator _declarator;


	//
	// Constructors
	//

	/**
	 *  Constructor for ASTTypedef
	 */
	public ASTTypedef(IDLParser parser) {
		super(parser, NODE_TYPEDEF);
	}



	/**
	 *  Initialize the ASTTypedef node.
	 *
	 *@param  type   The ASTType this ASTTypedef represents.
	 *@param  decl   ASTDeclarator for this ASTTypedef.
	 */
	public void initialize(ASTType type, ASTDeclarator decl) {
		_type = type;
		_declarator = decl;
		// The typedef takes its name from the declarator, so decl must not be null.
		setIdentifier(_declarator.getIdentifier());
	}


	/**
	 *  Get the ASTType for this ASTTypedef.
	 *
	 *@return    The type
	 */
	public ASTType getType() {
		return _type;
	}


	/**
	 *  Retrieve the ASTDeclarator for this ASTTypedef.
	 *
	 *@return    The declarator
	 */
	public ASTDeclarator getDeclarator() {
		// getReducedType checks this declarator's isArray to decide whether to stop unwrapping.
		return _declarator;
	}
}

// End of File
