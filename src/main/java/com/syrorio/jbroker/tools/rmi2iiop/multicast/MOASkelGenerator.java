/*
 * Builds the abstract multicast skeleton named after the class plus "MOA", which extends
 * MulticastObject and implements InvokeHandler and the class itself. It reuses the tie generator
 * but turns off its thisObject, deactivate and ORB method output.
 */
package com.syrorio.jbroker.tools.rmi2iiop.multicast;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.util.Formatter;

import org.omg.CORBA.portable.InvokeHandler;

public class MOASkelGenerator extends MOATieGenerator {

  public void setClass(Class theClass) {
    super.setClass(theClass);
    _inheritance = true;
    _abstract    = true;
    _skelName    = _class.getName() + "MOA";
    _fileName    = Util.fileName(_skelName);
  }

  protected String getExtendedClassName(Class cls) { return "com.syrorio.jbroker.api.multicast.MulticastObject"; }

  protected Class[] getImplementedInterfaces(Class cls) {
    return new Class[] { InvokeHandler.class, cls };
  }

  protected void generateThisObjectMethod(Formatter formatter) {}

  protected void generateDeactivateMethod(Formatter formatter) {}

  protected void generateOrbMethods(Formatter formatter) {}
}
