/*
 * Generates the abstract skeleton class whose name is the interface name plus "POA", reusing the
 * tie generator's output with inheritance and abstract flags set. The class extends Servant and
 * implements InvokeHandler and the interface. The deactivate, target and thisObject emitters are
 * overridden to emit nothing, so the skeleton has none of those methods.
 */
package com.syrorio.jbroker.tools.rmi2iiop.poa;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.util.Formatter;

import org.omg.CORBA.portable.InvokeHandler;
import org.omg.PortableServer.Servant;

public class POASkelGenerator
	extends POATieGenerator
{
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
		return Servant.class.getName();
	}

	protected Class[] getImplementedInterfaces(Class interf)
	{
		return new Class[]{InvokeHandler.class, interf};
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
}
