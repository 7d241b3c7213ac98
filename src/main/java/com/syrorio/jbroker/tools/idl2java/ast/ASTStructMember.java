package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST Node for StructMember.
 *
 */
public class ASTStructMember extends ASTNode {

	//
	// Private Members
	//
	private ASTType _type;
	/**
	 * One member such as "long a, b;" holds one type and two declarators; the array is kept as
	 * passed.
	 */
	private ASTDeclarator[] _decls;


	//
	// Constructors
	//

	/**
	 *  Constructor for ASTStructMember
	 */
	public ASTStructMember(IDLParser parser) {
		super(parser, NODE_STRUCTMEMBER);
	}

	/**
	 *  Initialize the StructMember node.
	 *
	 *@param  type       The IDLType this ASTStructMember represents.
	 *@param  declarators  Array of Declarations this ASTStructMember represents.
	 */
	public void initialize(ASTType type, ASTDeclarator[] declarators) {
		_type = type;
		_decls = declarators;
	}


	/**
	 *  Get the IDLType for this struct member.
	 *
	 *@return    The idlType for this struct member.
	 */
	public ASTType getType() {
		return _type;
	}


	/**
	 *  Get a array of ASTDeclarators for this struct member.
	 *
	 *@return    The declarators for this struct member.
	 */
	public ASTDeclarator[] getDeclarators() {
		// Returns the stored array itself, so changes made by the caller affect this node.
		return _decls;
	}
}

// End of File
