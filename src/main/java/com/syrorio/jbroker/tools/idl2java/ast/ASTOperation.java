/*
 * Represents an IDL operation; initialize fills in the name, oneway flag, return type, parameters,
 * raises list and contexts in one call. It rejects duplicate parameter names, duplicate contexts,
 * raises entries that are not exceptions, and an exception named twice. The owning interface is
 * attached later through setInterface, which ASTInterface.addMember calls. The wire name starts
 * equal to the IDL name and can be replaced afterwards.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTOperation extends ASTNode
{
	private boolean _oneWay;
	private ASTType _retType;
	private ASTParam _params[];
	/**
	 * Resolved exceptions; stays null when the raises list passed to initialize is null.
	 */
	private ASTExcept _excepts[];
	/**
	 * Context names held as string literals; null when none were passed.
	 */
	private ASTLiteral _contexts[];
	private String _wireName;
	private boolean _factory = false;
	private ASTInterface _intf;
	
public ASTOperation(IDLParser p)
{
	super(p, NODE_OPERATION);
}
//----------------------------------------------------------------------------
public void initialize(
	ASTIdentifier ident,
	boolean oneway,
	ASTType retType,
	ASTParam params[],
	ASTScopedName excepts[],
	ASTLiteral contexts[]) throws ParseException
{
	setIdentifier(ident);
	_oneWay = oneway;
	_retType = retType;
	_params = params;
	_contexts = contexts;
	// This default holds unless setWireName replaces it later.
	_wireName = ident.getName(); // by default wire names are same as IDL

	if (params != null)
	{
		// check that parameters names are unique
		for (int i = 0; i < params.length; ++i)
		{
			ASTParam p1 = params[i];
			for (int j = i + 1; j < params.length; ++j)
			{
				ASTParam p2 = params[j];
				// Each pair is compared once, and the error points at the earlier of the two
				// parameters.
				if (p1.getName().equals(p2.getName()))
					throw new SemanticException("duplicate parameter name", params[i].getIdentifier().getToken());
			}
		}
	}
	if (contexts != null)
	{
		// no duplicates allowed
		for (int i = 0; i < contexts.length; ++i)
		{
			// Contexts are compared by string value, and the error points at the later duplicate.
			String ctx1 = contexts[i].getStringValue();
			for (int j = i + 1; j < contexts.length; ++j)
				if (ctx1.equals(contexts[j].getStringValue()))
					throw new SemanticException("duplicate context", contexts[j].getToken());
		}
	}
	if (excepts != null)
	{
		_excepts = new ASTExcept[excepts.length];
		for (int i = 0; i < excepts.length; ++i)
		{
			ASTNode node = excepts[i].resolvedNode();
			// Follows typedef chains to the type they name, so a raises entry may name an alias of
			// an exception.
			while (node instanceof ASTTypedef) // resolve possible typedefs
				node = ((ASTTypedef)node).getType().getScopedName().resolvedNode();
			if (!(node instanceof ASTExcept))
				throw new SemanticException("scoped name is not an exception",
					excepts[i].getNameComponents()[0].getToken());
			_excepts[i] = (ASTExcept)node;
		}
	}
	if (_excepts != null)
	{
		// check that no exception specified more than once
		for (int i = 0; i < _excepts.length; ++i)
		{
			ASTExcept e1 = _excepts[i];
			for (int j = i + 1; j < _excepts.length; ++j)
			{
				// Compared by identity after typedef resolution, so an exception and an alias of
				// it count as the same exception and are rejected.
				if (e1 == _excepts[j])
					throw new SemanticException("exception specified mutiple times on operation",
						excepts[j].getNameComponents()[0].getToken());
			}
		}
	}
}
//----------------------------------------------------------------------------
public boolean isOneWay()
{
	return _oneWay;
}
//----------------------------------------------------------------------------
public void setReturnType(ASTType type)
{
	_retType = type;
}
//----------------------------------------------------------------------------
public ASTType getReturnType()
{
	return _retType;
}//----------------------------------------------------------------------------
public ASTParam[] getParameters()
{
	return _params;
}//----------------------------------------------------------------------------
public ASTExcept[] getExceptions()
{
	return _excepts;
}
//----------------------------------------------------------------------------
public ASTLiteral[] getContexts()
{
	return _contexts;
}
//----------------------------------------------------------------------------
public void setWireName(String name)
{
	_wireName = name;
}
//----------------------------------------------------------------------------
public String getWireName()
{
	return _wireName;
}
//----------------------------------------------------------------------------
public void setFactory()
{
	// Only ever turns the flag on; nothing here resets it.
	_factory = true;
}
//----------------------------------------------------------------------------
public boolean isFactory()
{
	return _factory;
}
//----------------------------------------------------------------------------
public ASTInterface getInterface()
{
	return _intf;
}
//----------------------------------------------------------------------------
public void setInterface(ASTInterface intf)
{
	_intf = intf;
}
//----------------------------------------------------------------------------
}
