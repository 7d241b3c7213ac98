package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

/**
 *  The AST_Node for IDL Struct.
 *
 */
public class ASTStruct extends ASTScope {

	//
	// Private Members
	//
	private ASTStructMember[] _structMembers;


	//
	// Constructors
	//

	/**
	 *  Constructor for ASTStruct
	 */
	public ASTStruct(IDLParser parser) {
		super(parser, NODE_STRUCT);
	}

	/**
	 *  Constructor for ASTStruct for sub-classing
	 */
	protected ASTStruct(IDLParser parser, int nodeType) {
		super(parser, nodeType);
	}



	/**
	 *  Get the structMembers for this struct.
	 *
	 *@return    The structMembers array for this struct
	 */
	public ASTStructMember[] getStructMembers() {
		return _structMembers;
	}

	/**
	 *  Set the structMembers for this struct.
	 *
	 *@param  structMembers  The structMembers array for this struct
	 */
	public void setStructMembers(ASTStructMember[] structMembers) throws ParseException {
		// Declarator names go into the symbol table only, not the member list, so getMember does
		// not find them. A repeated name in any letter case is still rejected.
		_structMembers = structMembers;

		for (int i = 0; i < _structMembers.length; i++) {
			ASTDeclarator[] declarators = _structMembers[i].getDeclarators();
			for (int j = 0; j < declarators.length; j++) {
				ASTNode decl = declarators[j].getDeclarator();
				// On a duplicate, the array is already stored and earlier declarators stay in the
				// table.
				if (addSymbol(decl) != null) {
					throw new
							SemanticException(
							"Attempt to redefine \"" + decl.getName() + "\"",
							decl.getIdentifier().getToken());
				}
			}
		}
	}
}

// End of File
