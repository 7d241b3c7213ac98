package com.syrorio.jbroker.tools.rmi2iiop.poa;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.util.Formatter;

/**
 * Builds the abstract <name>POA skeleton by reusing tie generation. It extends Servant and
 * implements InvokeHandler plus the interface, and leaves out the tie-only target, deactivate and
 * thisObject methods.
 */
public class POASkelGenerator
	extends POATieGenerator
{
	static Class servantClass;
	static Class invokeHandlerClass;

	public void setClass(Class cl)
	{
		super.setClass(cl);

		_inheritance = true;

		_abstract = true;

		_skelName = _class.getName() + "POA";
		_fileName = Util.fileName(_skelName);

		_implements = getImplementedInterfaces(_class);
	}

	protected String getExtendedClassName(Class interf)
	{
		// Looked up once and cached in a static field. A missing class surfaces as
		// NoClassDefFoundError.
		if (servantClass == null)
			servantClass = lookupClass("org.omg.PortableServer.Servant");
		return servantClass.getName();
	}

	protected Class[] getImplementedInterfaces(Class interf)
	{
		if (invokeHandlerClass == null)
			invokeHandlerClass = lookupClass("org.omg.CORBA.portable.InvokeHandler");
		return new Class[]{invokeHandlerClass, interf};
	}

	protected void generateDeactivateMethod(Formatter ps)
	{
		// do nothing
	}

	protected void generateGetTargetMethod(Formatter ps)
	{
		// do nothing
	}

	protected void generateSetTargetMethod(Formatter ps)
	{
		// do nothing
	}

	protected void generateThisObjectMethod(Formatter ps)
	{
		// do nothing
	}

	static Class lookupClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
