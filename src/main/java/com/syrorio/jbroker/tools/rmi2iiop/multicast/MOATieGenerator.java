/*
 * Builds the multicast tie named after the class plus "MOATie" by adjusting hooks of the plain
 * TieGenerator. setClass sets the names and the default parent MulticastObject, and generate may
 * switch the parent to the generated MOA skeleton. When the tie inherits the skeleton, it omits
 * the invoke method and the id list, because the skeleton (a subclass of this generator, whose
 * _inheritSkel stays false) already emits them.
 */
package com.syrorio.jbroker.tools.rmi2iiop.multicast;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.tools.rmi2iiop.plain.TieGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;
import java.util.Vector;

public class MOATieGenerator extends TieGenerator {

  /**
   * True only when the tie extends the generated skeleton; it is recomputed on every generate
   * call.
   */
  protected boolean _inheritSkel;

  public void setClass(Class theClass) {
    super.setClass(theClass);
    _genCtor    = true;
    _skelName   = _class.getName() + "MOATie";
    _fileName   = Util.fileName(_skelName);
    _inheritSkel = false;
    _extends    = "com.syrorio.jbroker.api.multicast.MulticastObject";
  }

  public boolean generate(Hashtable options, Vector files) {
    // The getClass check excludes subclasses such as MOASkelGenerator, so the skeleton never tries
    // to extend itself. For an interface Foo without -noskel, the tie extends FooMOA.
    _inheritSkel = _class.isInterface() &&
                    options.get("noskel") == null &&
                    getClass() == MOATieGenerator.class;
    if (_inheritSkel) { _extends = _class.getName() + "MOA"; }
    return super.generate(options, files);
  }

  protected void generateInvokeMethod(Formatter formatter) {
    if (_inheritSkel) return;
    super.generateInvokeMethod(formatter);
  }

  protected void generateThisObjectMethod(Formatter formatter) {
    // The emitted thisObject always returns null, and the emitted deactivate has an empty body.
    formatter.println("public org.omg.CORBA.Object thisObject() { return null; }");
    formatter.println();
  }

  protected void generateDeactivateMethod(Formatter formatter) {
    formatter.println("public synchronized void deactivate() {}");
    formatter.println();
  }

  protected void generateOrbMethods(Formatter formatter) {
    formatter.println("public org.omg.CORBA.ORB orb()");
    formatter.println("{");
    formatter.startBlock();
    formatter.println("return _orb();");
    formatter.endBlock();
    formatter.println("}");
    formatter.println();
    formatter.println("public void orb(org.omg.CORBA.ORB orb)");
    formatter.println("{");
    formatter.startBlock();
    formatter.println("_orb(orb);");
    formatter.endBlock();
    formatter.println("}");
    formatter.println();
  }

  /**
   * Left empty because the ids are written by generateAdditionalMethods, which can skip them when
   * the skeleton already provides them.
   */
  protected void generateRepositoryIds(Formatter formatter) {}

  protected void generateAdditionalMethods(Formatter formatter) {
    if (_inheritSkel) return;

    formatter.println("private static final String[] __ids = {");
    formatter.startBlock();
    String ids[] = Util.getRepositoryIds(_class, _interfaces);
    for (int i = 0; i < ids.length; ++i) {
      // Each id is printed as returned, followed by a comma except for the last one.
      formatter.println(ids[i] + (i == ids.length - 1 ? "" : ","));
    }
    formatter.endBlock();
    formatter.println("};");
    formatter.println();

    formatter.println("public String[] _all_interfaces()");
    formatter.println("{");
    formatter.startBlock();
    formatter.println("return __ids;");
    formatter.endBlock();
    formatter.println("}");
    formatter.println();
  }

  protected void generateDelegationMethods(Formatter formatter) {
    // _inheritance is set by MOASkelGenerator, so the skeleton emits no delegation methods.
    // Otherwise the methods are separated by blank lines, with no blank line after the last one.
    if (_inheritance) return;

    for (int i = 0; i < _methods.length; ++i) {
      Util.generateDelegationMethod(_methods[i], formatter);
      if (i != _methods.length - 1) { formatter.println(); }
    }
  }
}
