/*
 * Generates POA-style skeleton and tie classes for an IDL interface by specialising the direct
 * interface generator. It renames the classes to the POA convention, makes the skeleton extend
 * org.omg.PortableServer.Servant, and adds the _this helpers the skeleton needs. The tie gets an
 * optional POA that it returns from _default_POA. The skeleton's _all_interfaces takes the POA and
 * object id arguments required by Servant.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadirect;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

public class InterfaceGenerator extends com.syrorio.jbroker.tools.idl2java.generators.direct.InterfaceGenerator {

    public InterfaceGenerator (ASTNode node) {
        super (node);
        // For an interface Foo the skeleton is FooPOA and the tie is FooPOATie.
        _skel = _typeName + "POA";
        _tie  = _skel     + "Tie";
    }

    /**
     * Both _this overloads narrow the result of _this_object through the interface helper, so they
     * return the typed interface instead of a plain CORBA Object.
     */
    protected void generateAdditionalSkelMethods (Formatter fmt) {
        fmt.println();
        fmt.println("public " + _fullTypeName + " _this() {");
        fmt.startBlock();
        fmt.println("return " + Util.getFullName (_pkgName, _helper) + ".narrow(_this_object());");
        fmt.endBlock();
        fmt.println("}");
        fmt.println();
        fmt.println("public " + _fullTypeName + " _this(org.omg.CORBA.ORB orb) {");
        fmt.startBlock();
        fmt.println("return " + Util.getFullName (_pkgName, _helper) + ".narrow(_this_object(orb));");
        fmt.endBlock();
        fmt.println("}");
    }

    protected String[] skeletonImplements() {
        return new String[] {Util.getFullName (_pkgName, _typeName + "Operations"),
                             "org.omg.CORBA.portable.InvokeHandler"};
    }

    protected String skeletonExtends() {
        // Servant declares abstract _all_interfaces(POA, byte[]), which the skeleton override
        // below provides.
        return "org.omg.PortableServer.Servant";
    }

    /**
     * The emitted tie constructor stores both the delegate and the POA.
     */
    protected void generateAdditionalTieMethods (Formatter fmt) {
        fmt.println();
        fmt.println("private org.omg.PortableServer.POA _poa;");
        fmt.println();
        fmt.println("public " + _tie + "(" + 
                         Util.getFullName (_pkgName, _oper) + " delegate, " +
                         "org.omg.PortableServer.POA poa)");
        fmt.println("{");
        fmt.startBlock();
            fmt.println("this._poa      = poa;");
            fmt.println("this._delegate = delegate;");
        fmt.endBlock();
        fmt.println("}");
        fmt.println();
        fmt.println("public org.omg.PortableServer.POA _default_POA()");
        fmt.println("{");
        fmt.startBlock();
            // When the tie was built without a POA, it falls back to the inherited Servant
            // default.
            fmt.println ("if (_poa != null) return _poa;");
            fmt.println();
            fmt.println ("return super._default_POA();");
        fmt.endBlock();
        fmt.println("}");
    }

    /**
     * Stubs keep the inherited method, and the skeleton gets the signature that Servant requires.
     */
    protected void generateIdsMethod(Formatter fmt, boolean stub) {
        if (stub) {
            super.generateIdsMethod (fmt, stub);
            return;
        }

        fmt.println();
        // The POA and oid arguments are ignored, so the same __ids array is returned for every
        // object.
        fmt.println("public java.lang.String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid)");
        fmt.println("{"); fmt.startBlock();
        fmt.println ("return __ids;");
        fmt.endBlock();
        fmt.println("}");
    }

    /**
     * Only the header wording differs from the inherited comments.
     */
    protected void generateSkeletonComment (Formatter fmt) {
        Util.writeFormalComment (fmt, "Stream based POA Skeleton for " + _typeName);
    }
    protected void generateTieSkeletonComment (Formatter fmt) {
        Util.writeFormalComment (fmt, "Stream based POA TIE Skeleton for " + _typeName);
    }
}
