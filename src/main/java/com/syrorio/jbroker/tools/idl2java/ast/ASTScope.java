package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 *  Base class for all structuring AST Nodes.
 *  <b>Purpose:</b>: This base class has general functionality for all nodes
 *  that can be used to structure definitions and are therefore governing
 *  scopes.
 */
public abstract class ASTScope extends ASTNode {

	/**
	 *  local symbol table for fast retrieval of identifiers within the scope.
	 */
	protected Hashtable _symbols = new Hashtable();

	/**
	 *  declaration in this scope.
	 */
	protected Vector _members = new Vector();

	/**
	 *  this is the parent of this scope.
	 */
	protected ASTScope _parentScope;

	protected String[] _nameComponents = null;

	/**
	 *  Repository id prefix. This is the prefix that is applied to all scopes
	 *  within this scope.
	 */
	protected Stack _repositoryIds = new Stack();

	/**
	 *  the Java Package this Scoped type maps to, if any.
	 */
	protected String _javaPackage = null;

	/**
	 *  Constructor method: ASTScope.
	 *
	 *@param  nodeType  The type of the node to be derived from this class.
	 */
	protected ASTScope(IDLParser parser, int nodeType) {
		super(parser, nodeType);
	}


	/**
	 *  Set repositoryId prefix for this scope.
	 *
	 *@param  prefix  prefix that is added to IDs of children.
	 */
	public void setRepositoryIdPrefix(String prefix) {
		// Prefixes stack up and earlier ones are kept; only the most recently pushed one is
		// reported by getRepositoryIdPrefix.
		_repositoryIds.push(prefix);
	}


	/**
	 *  Get repositoryId prefix this scope.
	 *
	 *@return  repository prefix set
	 */
	public String getRepositoryIdPrefix() {
		// Stack.peek throws EmptyStackException when nothing was pushed, so a prefix must be set
		// before addMember is called on this scope.
		return (String) _repositoryIds.peek();
	}


	/**
	 *  Set parent scope.
	 *
	 *@param  parentScope  parent
	 */
	public void setParentScope(ASTScope parentScope) {
		_parentScope = parentScope;
	}


	/**
	 *  Get parent scope.
	 *
	 *@return  parent
	 */
	public ASTScope getParentScope() {
		return _parentScope;
	}



	/**
	 *  Add an ASTNode to this scope as a member. This method also adds it to the
	 *  _symbols table.
	 *
	 *@param  member             An ASTNode to be added.
	 *@exception  ParseException  If name/symbol is already known in that scope.
	 */
	public void addMember(ASTNode member) throws ParseException {
		// Names are compared ignoring case, so module Foo cannot directly hold a nested scope
		// named foo. Only nested scopes are checked; a plain member may share the scope's name.
		if (member instanceof ASTScope &&
				getName() != null &&
				member.getName() != null &&
				getName().toLowerCase().equals(
				member.getName().toLowerCase())) {
			throw new
					SemanticException(
					"cannot start scope with the same name as the containing scope name \"" + getName() + "\"",
					member.getIdentifier().getToken());
		}

		// Redefinition is also case-insensitive, since addToTable looks names up in lower case.
		if (addSymbol(member) != null) {
			throw new SemanticException(
					"Attempt to redefine \"" + member.getName() + "\"",
					member.getIdentifier().getToken());
		}

		// save this to added members vector
		_members.addElement(member);

		// link the member to this scope and its repository prefix
		member.setParent(this);
		// Passes the prefix current at the time of adding; a prefix pushed later is not passed to
		// members added before it.
		member.setRepositoryPrefix(getRepositoryIdPrefix());

		// check to see that our logic works for the moment
		if (member.getName() == null) {
			throw new Error("internal error: node name not set");
		}
	}



	/**
	 *  Retrieve all the Members. Returns a Vector containing all the ASTNode
	 *  member. If no members are present, this Vector would be of length zero
	 *
	 *@return  The members value
	 */
	public Vector getMembers() {
		// Returns the live Vector, so changes made by the caller change this scope's members.
		return _members;
	}


	/**
	 *  Retrieve all a member given its name.
	 *
	 *@param  name  Name of member to retrieve.
	 *@return       ASTNode representing the member.
	 */
	public ASTNode getMember(String name) {
		// Linear and case-sensitive, unlike the symbol table; returns the first match in insertion
		// order, or null.
		for (int i = 0; i < _members.size(); i++) {
			ASTNode member = (ASTNode) _members.elementAt(i);
			if (member.getName().equals(name)) {
				return member;
			}
		}
		return null;
	}


	/**
	 *  Returns the scoping name of this Scope.
	 * "::" identifies global scope; a name already starting with "::" is
	 *  returned as is.
	 *
	 *@return    The scopeName value
	 */
	public String getScopeName() {
		// Example: a scope B whose parent A has no parent gives "::A::B". An unnamed scope gives
		// "", so its children start at "::".
		String retval = "";

		if (_name == null) {
			return retval;
		}

		if (_name.startsWith("::")) {
			return _name;
		} else {
			retval = "::" + _name;
		}
		if (_parentScope == null) {
			return retval;
		}

		StringBuffer scopeName = new StringBuffer(_parentScope.getScopeName());
		return scopeName.append(retval).toString();
	}


	/**
	 *  Add to the symbol table.
	 *
	 *@param  node  ASTNode to hash into symbol table.
	 *@return       ASTNode if key already exists.
	 */
	public ASTNode addSymbol(ASTNode node) {
		return addToTable(_symbols, node);
	}


	/**
	 *  Add to a hashtable.
	 *
	 *@param  table  Table to add node to.
	 *@param  node   ASTNode to hash into table.
	 *@return        ASTNode if key already exists.
	 */
	private ASTNode addToTable(Hashtable table, ASTNode node) {
		String name = node.getName();
		// Lookup uses the lower-case form, which is always stored, so "Foo" and "FOO" collide. On
		// a collision the existing node is returned and nothing is inserted.
		ASTNode foundNode = (ASTNode) table.get(name.toLowerCase());

		if (foundNode != null) {
			return foundNode;
		}

		// Stored under the exact name plus one case variant. Example: "Foo" goes in as "Foo" and
		// "foo"; "foo" goes in as "foo" and "FOO".
		table.put(name, node);

		String lower = name.toLowerCase();
		if (!node.getName().equals(lower)) {
			table.put(lower, node);
		} else {
			String upper = name.toUpperCase();
			if (!node.getName().equals(upper)) {
				table.put(upper, node);
			}
		}
		return null;
	}


	/**
	 *  Get a literal for a scoped name.
	 *
	 *@param  sname                the scoped name to look for
	 *@return                      a Literal
	 *@exception  ParseException  if the scoped name doesn't resolve to a
	 *      Literal.
	 */
	public ASTLiteral getLiteralForScopedName(ASTScopedName sname) throws ParseException {
		// A constant yields its literal; any other kind of resolved node is rejected.
		ASTNode foundNode = resolveScopedName(sname);

		if (foundNode != null &&
				(foundNode instanceof ASTConstant || foundNode instanceof ASTLiteral)) {

			if (foundNode instanceof ASTConstant) {
				return ((ASTConstant) foundNode).getLiteral();
			} else {
				return (ASTLiteral) foundNode;
			}
		}
		throw new SemanticException(
						"scoped name cannot be resolved to a literal",
						sname.getNameComponents()[0].getToken());
	}


	/**
	 *  Asks all scopes for the resolution of a scoped name.
	 *
	 *@param  sname                the scoped name to look for
	 *@return                      result of query
	 *@exception  ParseException  if name cannot be resolved
	 */
	public ASTNode resolveScopedName(ASTScopedName sname) throws ParseException {
		ASTNode result = null;
		// At least one component is required; only the first component's token is used for error
		// reporting.
		ASTIdentifier id = sname.getNameComponents()[0];

		if (sname.isLocal()) {
			if (sname.getNameComponents().length == 1) {
				// A single local name is searched here first and then outward through the parent
				// scopes.
				result = resolveIdentifier(id, this, true);
			} else {
				//
				// we locally start resolution in the parent scope
				// of the scope named by the first component
				//
				ASTScope t = findScope(id.getName());
				if (t != null) {
					result = resolveScopedName(sname, t._parentScope);
				}
			}
		} else {
			// it is not a locally scoped name
			// we start the search from the very top level
			result = resolveScopedName(sname, _parser.getBuilder().getRoot());
		}

		// Both branches report a failed lookup the same way, at the first component.
		if (result == null) {
			throw new SemanticException(
					"unable to resolve scoped name \"" + sname.getName() + "\"",
					id.getToken());
		}

		return result;
	}


	// used for finding intermediate scopes for local scope lookup
	private ASTScope findScope(String name) {
		return findScope(name, _parser.getBuilder().getRoot());
	}

	/**
	 *  Find a sub scope with this name, searching nested scopes depth first.
	 *
	 *@param  name
	 *@param  scope
	 *@return
	 */
	private ASTScope findScope(String name, ASTScope scope) {
		// A direct member wins before any nested scope is searched. Matching is case-sensitive.
		ASTNode result = scope.getMember(name);
		if (result != null && result instanceof ASTScope) {
			return (ASTScope) result;
		}

		for (int i = 0; i < scope._members.size(); i++) {
			ASTNode member = (ASTNode) scope._members.elementAt(i);
			if (member instanceof ASTScope) {
				result = findScope(name, (ASTScope) member);
				if (result != null) {
					return (ASTScope) result;
				}
			}
		}

		return null;

	}


	/**
	 *  Facilitates resolution of identifiers.
	 *
	 *@param  ident         The identifier to resolve.
	 *@param  scope         The scope to look in.
	 *@param  searchParent  Whether to propagate search up the scoping tree.
	 *@return               result of query.
	 */
	private ASTNode resolveIdentifier(ASTIdentifier ident, ASTScope scope, boolean searchParent) {
		ASTNode result = null;

		while (scope != null) {
			// Interfaces and valuetypes resolve names through their own resolveIdentifier rather
			// than getMember.
			if (scope instanceof ASTInterface) {
				// AST_Interface's need special resolution
				result = ((ASTInterface) scope).resolveIdentifier(ident);
			} else if (scope instanceof ASTValue) {
				ASTValue value = (ASTValue) scope;
				result = value.resolveIdentifier(ident);
			} else {
				result = scope.getMember(ident.getName());
			}
			if (result == null) {
				// With searchParent false, only the given scope is tried.
				scope = searchParent ? scope.getParentScope() : null;
			} else {
				break;
			}
		}
		return result;
	}


	/**
	 *  Resolve the scoped name.
	 *
	 *@param  sname                scoped name.
	 *@param  scope                The scope to look in.
	 *@return                      ASTNode representing result. Null if name could
	 *      not be resolved.
	 *@exception  ParseException  if the scoped name is not an identifier
	 *      sequence identifying a sub scope (e.g. "::CORBA::Object").
	 */
	private ASTNode resolveScopedName(ASTScopedName sname, ASTScope scope) throws ParseException {
		ASTNode result = null;

		ASTIdentifier[] idents = sname.getNameComponents();

		// we start finding the first n-1 identifiers and checking that they are scopes
		for (int i = 0; i < idents.length - 1; i++) {
			result = scope.getMember(idents[i].getName());
			if (result == null) {
				return null;
			}
			if (!(result instanceof ASTScope)) {
				throw new SemanticException(
						"name \"" + idents[i].getName() + "\"does not correspond to a scope",
						idents[i].getToken());
			}
			scope = (ASTScope) result;
		}

		// resolve the last identifier in the found scope only, without searching upwards
		result = resolveIdentifier(idents[idents.length - 1], scope, false);
		return result;
	}


	/**
	 *  Hook to start special handling of scopes. Does nothing by default.
	 */
	public void startScope() {
	}


	/**
	 *  Hook to end a started scope. Does nothing by default.
	 *
	 *@exception  ParseException  Any syntax/semantic error encountered.
	 */
	public void endScope() throws ParseException {
	}



	/**
	 *  Returns the Java Package this scope maps to.
	 *
	 *@return
	 */
	public String getJavaPackage() {
		if (_javaPackage != null) {
			return _javaPackage;
		}
		// An unset package is inherited from the nearest ancestor that has one, or is null if none
		// has.
		return (_parentScope != null ? _parentScope.getJavaPackage() : null);
	}

	/**
	 *  Set the Java Package this scope maps to.
	 *
	 *@param  javaPackage
	 */
	public void setJavaPackage(String javaPackage) {
		setJavaPackage(javaPackage, false);
	}

	/**
	 *  Set the Java Package this scope maps to.
	 *
	 *@param  javaPackage
	 */
	public void setJavaPackage(String javaPackage, boolean deep) {
		// With deep true, every nested scope gets this package explicitly, overriding its own.
		// With deep false, nested scopes without a package still inherit it through
		// getJavaPackage.
		_javaPackage = javaPackage;
		if (deep && _members != null) {
			int len = _members.size();
			for (int i = 0; i < len; i++) {
				ASTNode member = (ASTNode) _members.elementAt(i);
				if (member instanceof ASTScope) {
					((ASTScope) member).setJavaPackage(_javaPackage, true);
				}
			}
		}
	}
}

// End of File
