package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

/**
 *  The ASTScopedName AST Node.
 *
 */
public class ASTScopedName extends ASTNode {

	/**
	 *  the scope this name is declared within.
	 */
	public ASTScope _scope;

	/**
	 *  array of idents of which the scoped name consists of.
	 */
	public ASTIdentifier[] _idents;

	/**
	 *  The node this scoped name resolves to.
	 */
	public ASTNode _resolvedNode;


	/**
	 *  Constructor for the ASTScopedName.
	 *
	 *@param  parser  - the parser this node belongs to
	 */
	public ASTScopedName(IDLParser parser) {
		super(parser, NODE_SCOPEDNAME);
	}


	/**
	 *  Retrieve the scope of this ScopedName.
	 */
	public ASTScope getScope() {
		return _scope;
	}


	/**
	 *  Retrieve the nameComponents of this ScopedName.
	 *
	 *@return The nameComponents[] value
	 */
	public ASTIdentifier[] getNameComponents() {
		return _idents;
	}


	/**
	 *  Set the name components and resolve the name.
	 *
	 *@param  isLocal      - localscope.
	 *@param  nameComponents - ASTIdentifier's for each component in scoped name.
	 */
	public void setNameComponents(boolean isLocal, ASTIdentifier[] nameComponents) throws ParseException {
		setNameComponents(isLocal, nameComponents, true);
	}


	/**
	 *  Set the name components.
	 *
	 *@param  isLocal      - localscope.
	 *@param  nameComponents - ASTIdentifier's for each component in scoped name.
	 *@param  doResolve    - whether to resolve the name immediately.
	 */
	public void setNameComponents(boolean isLocal, ASTIdentifier[] nameComponents,
			boolean doResolve) throws ParseException {
		_idents = nameComponents;
		// The builder's current scope at this call is kept, and resolution later starts from it
		// even if it is deferred.
		_scope = _parser.getBuilder().currentScope();
		// Example: components {A, B} give "::A::B" when global and "A::B" when local. isLocal
		// relies on this leading "::".
		_name = isLocal ? nameComponents[0].getName() : "::" + nameComponents[0].getName();
		for (int i = 1; i < nameComponents.length; i++) {
			addNameComponent(nameComponents[i].getName());
		}

		// With doResolve false, resolution waits until the first resolvedNode call.
		if (doResolve) {
			// immediate resolve & check
			_resolvedNode = resolvedNode();
		}
	}


	/**
	 *  Is this ScopedName local (in the current scope) or global (from top-level
	 *  scope).
	 */
	public boolean isLocal() {
		// Valid only after setNameComponents has set _name.
		return !(_name.startsWith("::"));
	}


	private void addNameComponent(String name) {
		StringBuffer scopedName = new StringBuffer(_name).append("::").append(name);
		_name = scopedName.toString();
	}


	/**
	 *  Retrieve the node corresponding to this scoped name, resolving it on
	 *  first use.
	 *
	 *@return The _resolvedNode value
	 */
	public ASTNode resolvedNode() throws ParseException {
		// A failed resolution throws and leaves _resolvedNode null, so the next call tries again.
		if (_resolvedNode == null) {
			_resolvedNode = _scope.resolveScopedName(this);
		}
		return _resolvedNode;
	}
}

// End of File
