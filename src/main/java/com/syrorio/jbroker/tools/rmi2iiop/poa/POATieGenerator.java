package com.syrorio.jbroker.tools.rmi2iiop.poa;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.tools.rmi2iiop.plain.TieGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.PortableServer.Servant;

/**
 * Generates a POA tie class named after the remote class plus "POATie" by reusing the plain tie
 * generator and overriding the emitters that differ. setClass must run before generate, because it
 * fills the name, file and base class that generate may then change. When the matching "POA"
 * skeleton is also being produced, the tie extends it and skips the invoke, orb and repository-id
 * members that it would inherit. Otherwise it extends Servant directly and emits those members
 * itself. It then reaches the ORB through the servant delegate.
 */
public class POATieGenerator
	extends TieGenerator
{
	protected boolean _inheritSkel;

	public void setClass(Class cl)
	{
		super.setClass(cl);
		_genCtor = true;
		_skelName = _class.getName() + "POATie";
		_fileName = Util.fileName(_skelName);
		_inheritSkel = false;

		// extend the Servant class
		_extends = Servant.class.getName();
	}

	public boolean generate(Hashtable options, Vector files)
	{
		// True only for an interface, without -noskel, when the runtime class is exactly this one.
		// POASkelGenerator is a subclass, so the skeleton never tries to extend itself.
		_inheritSkel =
			_class.isInterface() &&
			options.get("noskel") == null &&
			getClass() == POATieGenerator.class;
		if (_inheritSkel)
			_extends = _class.getName() + "POA";
		return super.generate(options, files);
	}

	protected void generateInvokeMethod(Formatter ps)
	{
		if (_inheritSkel)
			return;	// already implemented
		else
			super.generateInvokeMethod(ps);
	}

	protected void generateThisObjectMethod(Formatter ps)
	{
		ps.println("public org.omg.CORBA.Object thisObject() ");
		ps.println("{");
		ps.startBlock();
		{
			ps.println("return _this_object();");
		}
		ps.endBlock();
		ps.println("}");
		ps.println();
	}

	protected void generateDeactivateMethod(Formatter ps)
	{
		ps.println("public synchronized void deactivate() {}");
		ps.println();
	}

	protected void generateOrbMethods(Formatter ps)
	{
		// The skeleton base class already supplies these methods.
		if (_inheritSkel)
			return;	// already implemented

		ps.println("public org.omg.CORBA.ORB orb()");
		ps.println("{");
		ps.startBlock();
		{
			ps.println("return _orb();");
		}
		ps.endBlock();
		ps.println("}");
		ps.println();

		ps.println("public void orb(org.omg.CORBA.ORB orb)");
		ps.println("{");
		ps.startBlock();
		{
			ps.println("((com.syrorio.jbroker.POA.ServantDelegate)_get_delegate()).orb(this, orb);");
		}
		ps.endBlock();
		ps.println("}");
		ps.println();
	}

	protected void generateRepositoryIds(Formatter ps)
	{
	}

	protected void generateAdditionalMethods(Formatter ps)
	{
		if (_inheritSkel)
			return;	// already implemented

		ps.println("private static final String[] __ids = {");
		ps.startBlock();
		{
			String[] ids = Util.getRepositoryIds(_class, _interfaces);
			// Emits a comma after every id except the last, so a list of three ids gives two
			// commas.
			for (int i = 0; i < ids.length; i++)
			{
				ps.println(ids[i] + (i == (ids.length - 1) ? "" : ","));
			}
		}
		ps.endBlock();
		ps.println("};");
		ps.println();

		ps.println("public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid)");
		ps.println("{");
		{
			ps.startBlock();
			ps.println("return __ids;");
			ps.endBlock();
		}
		ps.println("}");
		ps.println();
	}

	protected void generateDelegationMethods(Formatter ps)
	{
		// POASkelGenerator sets _inheritance, so skeletons get no forwarding methods. Ties forward
		// each interface method, separated by blank lines, with none after the last.
		if (_inheritance)
			return;

		for (int i = 0; i < _methods.length; i++)
		{
			Util.generateDelegationMethod(_methods[i], ps);
			if (i != _methods.length-1)
				ps.println();
		}
	}
}
