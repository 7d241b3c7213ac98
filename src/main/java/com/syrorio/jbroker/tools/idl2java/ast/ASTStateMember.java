package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 *  The AST Node for StateMember.
 *
 */
public class ASTStateMember extends ASTNode {

	//
	// Private Members
	//
	private ASTType _type;
	/**
	 * One state member may declare several names of the same type; the array is kept as passed.
	 */
	private ASTDeclarator[] _decls;
	private boolean _isPublic;


	//
	// Constructors
	//

	/**
	 *  Constructor for ASTStateMember
	 */
	public ASTStateMember(IDLParser parser) {
		super(parser, NODE_STATEMEMBER);
	}


	// public interface

	/**
	 *  Initialize the StateMember node.
	 *
	 *@param  type       The IDLType this ASTStateMember represents.
	 *@param  declarators  Array of Declarations this ASTStateMember represents.
	 */
	public void initialize(ASTType type, ASTDeclarator[] declarators, boolean isPublic) {
		_type = type;
		_decls = declarators;
		// Until initialize is called, the member reports as not public.
		_isPublic = isPublic;
	}

	/**
	 *  Is this a public state member.
	 */
	public boolean isPublic() {
		return _isPublic;
	}

	/**
	 *  Get the IDLType for this state member.
	 *
	 *@return    The idlType for this state member.
	 */
	public ASTType getType() {
		return _type;
	}


	/**
	 *  Get a array of ASTDeclarators for this state member.
	 *
	 *@return    The declarators for this state member.
	 */
	public ASTDeclarator[] getDeclarators() {
		// Returns the stored array itself, so changes made by the caller affect this node.
		return _decls;
	}

}

// End of File
