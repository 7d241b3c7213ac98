/*
 * Adapts the dynamic interface generator to produce a DSI-based POA skeleton and tie by overriding
 * its naming and hook methods. The skeleton extends org.omg.PortableServer.DynamicImplementation,
 * implements the interface's Operations type, and gains two _this methods that narrow through the
 * helper. The tie gains an optional POA field and an overriding _default_POA. Stubs keep the
 * inherited ids method, while the skeleton gets _all_interfaces.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadynamic;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

public class InterfaceGenerator extends com.syrorio.jbroker.tools.idl2java.generators.dynamic.InterfaceGenerator {
   public InterfaceGenerator(ASTNode node) {
      super(node);
      // Relies on super(node) having set _typeName, so an interface Account yields AccountPOA here
      // and AccountPOATie on the next line.
      _skel = _typeName + "POA";
      // Built from _skel, so it must follow the line above.
      _tie = _skel + "Tie";
   }

   /**
    * Emits two _this overloads: one wraps _this_object() and the other _this_object(orb). Each
    * narrows the result with the helper's fully qualified name to return the interface type.
    */
   protected void generateAdditionalSkelMethods(Formatter f) {
      f.println();
      f.println("public " + _fullTypeName + " _this() {");
      f.startBlock();
      f.println("return " + Util.getFullName(_pkgName, _helper) + ".narrow(_this_object());");
      f.endBlock();
      f.println("}");
      f.println();
      f.println("public " + _fullTypeName + " _this(org.omg.CORBA.ORB orb) {");
      f.startBlock();
      f.println("return " + Util.getFullName(_pkgName, _helper) + ".narrow(_this_object(orb));");
      f.endBlock();
      f.println("}");
   }

   protected String[] skeletonImplements() {
      // Returns a one-element array holding the package-qualified TypeOperations interface.
      return new String[]{Util.getFullName(_pkgName, _typeName + "Operations")};
   }

   protected String skeletonExtends() {
      return "org.omg.PortableServer.DynamicImplementation";
   }

   /**
    * Adds a _poa field and a constructor that takes a delegate of the _oper type plus a POA. The
    * generated _default_POA returns that POA when the constructor stored a non-null one and
    * otherwise falls back to super._default_POA().
    */
   protected void generateAdditionalTieMethods(Formatter f) {
      f.println();
      f.println("private org.omg.PortableServer.POA _poa;");
      f.println();
      f.println("public " + _tie + "(" + Util.getFullName(_pkgName, _oper) + " delegate, " + "org.omg.PortableServer.POA poa)");
      f.println("{");
      f.startBlock();
      f.println("this._poa      = poa;");
      f.println("this._delegate = delegate;");
      f.endBlock();
      f.println("}");
      f.println();
      f.println("public org.omg.PortableServer.POA _default_POA()");
      f.println("{");
      f.startBlock();
      f.println("if (_poa != null) return _poa;");
      f.println();
      f.println("return super._default_POA();");
      f.endBlock();
      f.println("}");
   }

   /**
    * Stubs keep the inherited ids method. The skeleton instead gets _all_interfaces, which returns
    * __ids whatever poa and oid are passed.
    */
   protected void generateIdsMethod(Formatter f, boolean stub) {
      if (stub) {
         super.generateIdsMethod(f, stub);
      } else {
         f.println();
         f.println("public java.lang.String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid)");
         f.println("{");
         f.startBlock();
         f.println("return __ids;");
         f.endBlock();
         f.println("}");
      }

   }

   protected void generateSkeletonComment(Formatter f) {
      Util.writeFormalComment(f, "DSI based POA Skeleton for " + _typeName);
   }

   protected void generateTieSkeletonComment(Formatter f) {
      Util.writeFormalComment(f, "DSI based POA TIE Skeleton for " + _typeName);
   }
}
