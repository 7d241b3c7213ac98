/*
 * Base for every syntax tree node. It fixes the node's kind code, remembers the parser and file it
 * came from, and links it into the scope tree through a parent pointer. Parent links drive several
 * lookups: getScope climbs to the nearest scope, and getDepth comes from the parent's depth when
 * the parent is set. getRepositoryVersion inherits from the closest ancestor that has a version.
 * Identifier, comment and repository data are set after construction by the code that builds the
 * tree.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public abstract class ASTNode
{
	/**
	 * Kind codes run from 1 to 27 without gaps.
	 */
	public final static int NODE_MODULE = 1;
	public final static int NODE_INTERFACE = 2;
	public final static int NODE_SCOPEDNAME = 3;
	public final static int NODE_CONSTANT = 4;
	public final static int NODE_LITERAL = 5;
	public final static int NODE_TYPEDEF = 6;
	public final static int NODE_TYPE = 7;
	public final static int NODE_DECLARATOR = 8;
	public final static int NODE_STRUCT = 9;
	public final static int NODE_STRUCTMEMBER = 10;
	public final static int NODE_UNION = 11;
	public final static int NODE_UNIONMEMBER = 12;
	public final static int NODE_CASE = 13;
	public final static int NODE_ENUM = 14;
	public final static int NODE_SEQUENCE = 15;
	public final static int NODE_STRING = 16;
	public final static int NODE_ARRAY = 17;
	public final static int NODE_ATTRIBUTE = 18;
	public final static int NODE_EXCEPT = 19;
	public final static int NODE_OPERATION = 20;
	public final static int NODE_PARAM = 21;
	public final static int NODE_FIXED = 22;
	public final static int NODE_IDENTIFIER = 23;
	public final static int NODE_NATIVE = 24;
	public final static int NODE_ENUMLABEL = 25;
	public final static int NODE_VALUE = 26;
	public final static int NODE_STATEMEMBER = 27;
	
	/**
	 * One above the largest kind code, so an array of this length can be indexed directly by kind.
	 */
	public final static int MAX_NODE_TYPES = 28;

	protected int _kind; 	// node's type
	protected String _name; // node's name
	protected ASTIdentifier _ident; // node's identifier object
	protected IDLParser _parser; // parser from which node came
	protected String _fileName; // file from which node came
	protected ASTNode _parent; // node's parent in scope nesting
	/**
	 * 0 for a node whose parent was never set. Otherwise it is one more than the parent's depth at
	 * the moment setParent ran, so it does not follow later changes to the parent.
	 */
	protected int _depth; 	// depth in scopes nesting (approximately)
	protected String _formalComment;
	protected String _repPrefix;
	protected String _repID;
	protected String _repVersion;

protected ASTNode(IDLParser p, int kind)
{
	_kind = kind;
	_parser = p;
	// The file name is taken when the node is built, so a node records the file the parser is
	// reading at that moment. Without a parser it stays null.
	if (p != null)
		_fileName = p.getCurrentFileName();
}
//----------------------------------------------------------------------------
	public int kind()
	{
		return _kind;
	}
//----------------------------------------------------------------------------
	public String getName()
	{
		return _name;
	}
//----------------------------------------------------------------------------
	public String getFileName()
	{
		return _fileName;
	}
//----------------------------------------------------------------------------
	public ASTIdentifier getIdentifier()
	{
		return _ident;
	}
//----------------------------------------------------------------------------
	public void setIdentifier(ASTIdentifier ident)
	{
		_ident = ident;
		// The name mirrors the identifier's name; setting both through this method keeps them
		// consistent.
		_name = _ident.getName();
	}
//----------------------------------------------------------------------------
	public void setParent(ASTNode parent)
	{
		_parent = parent;
		// parent must be non-null, since its depth is read here.
		_depth = _parent._depth + 1;
	}
//----------------------------------------------------------------------------
	public ASTModule getRoot()
	{
		// Found through the parser's builder, not by climbing parent links.
		return _parser.getBuilder().getRoot();
	}
//----------------------------------------------------------------------------
	public ASTNode getParent()
	{
		return _parent;
	}
//----------------------------------------------------------------------------
	public ASTScope getScope()
	{
		ASTNode node = this;
		// The walk starts with this node itself, so a scope returns itself.
		while (!(node instanceof ASTScope))
			node = node._parent;
		return (ASTScope)node;
	}
//----------------------------------------------------------------------------
	public int getDepth()
	{
		return _depth;
	}
//----------------------------------------------------------------------------
	public String getFormalComment()
	{
		return _formalComment;
	}
//----------------------------------------------------------------------------
	public void setFormalComment(String formalComment)
	{
		_formalComment = formalComment;
	}
//----------------------------------------------------------------------------
	public void setRepositoryPrefix(String repPrefix)
	{
		_repPrefix = repPrefix;
	}
//----------------------------------------------------------------------------
	public String getRepositoryPrefix()
	{
		return _repPrefix;
	}
//----------------------------------------------------------------------------
	public void setRepositoryID(String repID)
	{
		_repID = repID;
	}
//----------------------------------------------------------------------------
	public String getRepositoryID()
	{
		return _repID;
	}
//----------------------------------------------------------------------------
	public void setRepositoryVersion(String repVersion)
	{
		_repVersion = repVersion;
	}
//----------------------------------------------------------------------------
	public String getRepositoryVersion()
	{
		// Falls back to the nearest ancestor that has a version, and returns null when none has
		// one. For example, a version set on a module applies to an operation nested in it unless
		// the operation sets its own.
		return _repVersion != null ? _repVersion : _parent != null ? _parent.getRepositoryVersion() : null;
	}
//----------------------------------------------------------------------------
}
