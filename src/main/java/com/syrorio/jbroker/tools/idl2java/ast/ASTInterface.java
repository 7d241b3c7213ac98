/*
 * Models an IDL interface as a scope. It records and checks the direct base interfaces, links
 * itself to its operations, and at scope end flattens the inheritance graph. addSuperInterfaces
 * must run before endScope, because endScope walks _directs of this interface and of its bases to
 * build the set of all interfaces. endScope then gathers attributes and operations from that set
 * and rejects any name that appears twice. Name lookup falls back from the interface's own members
 * to its bases, depth first. Until endScope runs, the all-interfaces list holds only this
 * interface, and the attribute and operation lists are null.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ASTInterface extends ASTScope
{
	// list of direct superiors (interfaces)
	private ASTInterface _directs[];
	/**
	 * Every interface reachable through inheritance, including this one, with no repeats; endScope
	 * replaces it.
	 */
	private ASTInterface _allInterfaces[];
	/**
	 * These two lists are gathered from all of _allInterfaces and stay null until endScope runs.
	 */
	private ASTAttribute _allAttributes[];
	private ASTOperation _allOperations[];
	/**
	 * Set for a forward declaration; addSuperInterfaces refuses to inherit from such an interface.
	 */
	private boolean _forward = false;
	private boolean _abstract = false;
	private boolean _local = false;
	/**
	 * When true, computeAllInterfaces prints the names it found to standard output.
	 */
	private boolean _debug = false;

public ASTInterface(IDLParser p)
{
	super(p, NODE_INTERFACE);
	// Seeds the list with only this interface, so getAllInterfaces has a value before endScope.
	_allInterfaces = new ASTInterface[1];
	_allInterfaces[0] = this; // just itself
}
//----------------------------------------------------------------------------
public void addSuperInterfaces(ASTScopedName superInterfaces[]) throws ParseException
{
	// Replaces any earlier list. Slots fill in the order the names were written, and that order is
	// the search order of resolveIdentifier.
	_directs = new ASTInterface[superInterfaces.length];
	// loop thru direct supers
	for (int i = 0; i < superInterfaces.length; ++i)
	{
		ASTNode node = superInterfaces[i].resolvedNode();
		// Each check reports its error at the first component of the scoped name, for example at A
		// for the base A::B.
		if (!(node instanceof ASTInterface))
			throw new SemanticException(
			"scoped name \"" + superInterfaces[i].getName() + "\" is not an interface",
			superInterfaces[i].getNameComponents()[0].getToken());
		ASTInterface superIntf = (ASTInterface)node;
		if (superIntf.isForwardDecl())
			throw new SemanticException(
			"inherited interface \"" + superIntf.getName() + "\" is not complete",
			superInterfaces[i].getNameComponents()[0].getToken());
		// The rule runs one way only: an abstract interface may inherit only abstract ones, while
		// a non-abstract one may inherit either kind.
		if (isAbstract() && !superIntf.isAbstract())
			throw new SemanticException(
			"abstract interface \"" + this.getName() +
			"\" inherits from (non-abstract) interface \"" + superInterfaces[i].getName() + "\"",
			superInterfaces[i].getNameComponents()[0].getToken());
		_directs[i] = superIntf;
	}
}
//----------------------------------------------------------------------------
public void addMember(ASTNode node) throws ParseException
{
	// The member is registered in the scope first. The back link then lets each operation find its
	// interface, including the accessor operations an attribute carries.
	super.addMember(node);
	if (node instanceof ASTOperation)
		((ASTOperation)node).setInterface(this);
	else if (node instanceof ASTAttribute)
	{
		ASTOperation ops[] = ((ASTAttribute)node).getOperations();
		for (int i = 0; i < ops.length; ++i)
			ops[i].setInterface(this);
	}
}
//----------------------------------------------------------------------------
public void endScope() throws ParseException
{
	// Order matters here. Attributes are gathered from the interface set just built, and
	// collectOperations reads _allAttributes, so it must come after collectAttributes.
	_allInterfaces = computeAllInterfaces();
	_allAttributes = collectAttributes(_allInterfaces);
	_allOperations = collectOperations(_allInterfaces);
	super.endScope();
}
//----------------------------------------------------------------------------
private ASTInterface[] computeAllInterfaces()
{
	// compute 'all' interfaces list
	Hashtable ht = new Hashtable(); // saves unique interfaces
	// Grows a set until nothing changes. For D : B, C with B : A and C : A, a pass adds B and C, a
	// later pass adds A, and the next finds nothing new, leaving {D, B, C, A} with A stored once.
	// A cycle also ends, because no new entry appears.
	ht.put(this, this); // start with yourself
	boolean modified = true;
	// keep adding supers of supers until nothing new found
	while (modified)
	{
		modified = false;
		for (Enumeration e = ht.elements(); e.hasMoreElements(); )
		{
			ASTInterface intf = (ASTInterface)e.nextElement();
			// A base's own bases were set by that base's addSuperInterfaces; an interface without
			// bases has null here.
			if (intf._directs == null)
				continue; // no direct supers
			for (int i = 0; i < intf._directs.length; ++i)
			{
				ASTInterface superIntf = intf._directs[i];
				// add absent to list
				if (ht.put(superIntf, superIntf) == null)
					modified = true;
			}
			// Restarts the walk over the grown table so that newly added interfaces get their own
			// bases examined.
			if (modified)
				break; // must build iterator once more
		}
	}
	// convert hashtable to plain list
	int ndx = 0;
	// The result follows the Hashtable's enumeration order, not declaration order.
	ASTInterface ret[] = new ASTInterface[ht.size()];
	for (Enumeration e = ht.elements(); e.hasMoreElements(); )
		ret[ndx++] = (ASTInterface)e.nextElement();
	if (_debug)
	{
		for (int i = 0; i < ret.length; ++i)
			System.out.print(ret[i].getName() + " ");
		System.out.println();
	}
	return ret;
}
//--------------------------------------------------------------
private ASTOperation[] collectOperations(ASTInterface intfs[]) throws ParseException
{
	// collect operations of all interfaces
	Vector vc = collectMembers(intfs, ASTOperation.class);
	// check that operation names are not multiply inherited
	for (int i = 0; i < vc.size(); ++i)
	{
		// Every pair of declared operations across the whole set is compared, including pairs
		// within this interface. Each interface appears once, so an operation reached through a
		// shared base by two paths is not counted twice.
		String name = ((ASTOperation)vc.elementAt(i)).getName();
		for (int j = i + 1; j < vc.size(); ++j)
		{
			if (name.equals(((ASTOperation)vc.elementAt(j)).getName()))
				throw new SemanticException("operation \"" + name + 
				"\" is multiply inherited",
				getIdentifier().getToken());
		}
	}
	// add operations from attributes
	for (int i = 0; i < _allAttributes.length; ++i)
	{
		// Attribute accessor operations are appended after the name check, so they are never
		// compared with declared operations.
		ASTOperation ops[] = _allAttributes[i].getOperations();
		for (int j = 0; j < ops.length; ++j)
			vc.addElement(ops[j]);
	}
	// convert to plain array
	ASTOperation ret[] = new ASTOperation[vc.size()];
	for (int i = 0; i < vc.size(); ++i)
		ret[i] = (ASTOperation)vc.elementAt(i);
	return ret;
}
//--------------------------------------------------------------
private ASTAttribute[] collectAttributes(ASTInterface intfs[]) throws ParseException
{
	// collect attributes of all interfaces
	Vector vc = collectMembers(intfs, ASTAttribute.class);
	// convert to plain array
	ASTAttribute ret[] = new ASTAttribute[vc.size()];
	for (int i = 0; i < vc.size(); ++i)
		ret[i] = (ASTAttribute)vc.elementAt(i);
	// check that attributes are not multiply inherited
	for (int i = 0; i < ret.length; ++i)
	{
		// Same pairwise name check as for operations; the error is reported at this interface's
		// identifier, not at either attribute.
		String name = ret[i].getName();
		for (int j = i + 1; j < ret.length; ++j)
		{
			if (name.equals(ret[j].getName()))
				throw new SemanticException("attribute" + "\"" + name +
				"\" is multiply inherited",
				getIdentifier().getToken());
		}
	}
	return ret;
}
//----------------------------------------------------------------------------
private Vector collectMembers(ASTInterface intfs[], Class cls)
{
	Vector vc = new Vector();
	for (int i = 0; i < intfs.length; ++i)
	{
		Vector cc = intfs[i].getMembers();
		for (int j = 0; j < cc.size(); ++j)
		{
			ASTNode node = (ASTNode)cc.elementAt(j);
			// isAssignableFrom also accepts subclasses of cls. Results keep interface order first
			// and declaration order within each interface.
			if (cls.isAssignableFrom(node.getClass()))
				vc.addElement(node);
		}
	}
	return vc;
}
//----------------------------------------------------------------------------
public ASTNode resolveIdentifier(ASTIdentifier ident)
{
	// The interface's own members win. Otherwise bases are searched depth first in declaration
	// order and the first hit returns, so for I : B1, B2 a name found in both bases resolves to
	// B1's. Null means there is no match in this interface or in any base.
	ASTNode ret = getMember(ident.getName());
	if (ret != null || _directs == null)
		return ret;
	for (int i = 0; i < _directs.length; ++i)
	{
		ret = _directs[i].resolveIdentifier(ident);
		if (ret != null)
			return ret;
	}
	return ret;
}
//----------------------------------------------------------------------------
public ASTAttribute[] getAllAttributes()
{
	return _allAttributes;
}
//----------------------------------------------------------------------------
public ASTOperation[] getAllOperations()
{
	return _allOperations;
}
//----------------------------------------------------------------------------
public ASTInterface[] getAllInterfaces()
{
	return _allInterfaces;
}
//----------------------------------------------------------------------------
public ASTInterface[] getDirectSuperInterfaces()
{
	return _directs;
}
//----------------------------------------------------------------------------
public void setForwardDecl(boolean forward)
{
	_forward = forward;
}
//----------------------------------------------------------------------------
public boolean isForwardDecl()
{
	return _forward;
}
//----------------------------------------------------------------------------
public void setAbstract(boolean abst)
{
	_abstract = abst;
}
//----------------------------------------------------------------------------
public boolean isAbstract()
{
	return _abstract;
}
//----------------------------------------------------------------------------
public void setLocal(boolean local)
{
	_local = local;
}
//----------------------------------------------------------------------------
public boolean isLocal()
{
	return _local;
}
//----------------------------------------------------------------------------
}
