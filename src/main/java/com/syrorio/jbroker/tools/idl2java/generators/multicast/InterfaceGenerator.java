/*
 * Generates the Java skeleton and tie for an IDL interface compiled for multicast, reusing the
 * direct interface generator and changing only the names, base types and id method. Construction
 * also checks that the interface fits one-way multicast delivery. Apart from attribute getters, an
 * operation must have no return value, only IN parameters and no raises clause. Every violation is
 * printed to stderr with its source position before the process exits. The remaining overrides
 * change the skeleton's supertypes, its _all_interfaces signature and its header comments.
 */
package com.syrorio.jbroker.tools.idl2java.generators.multicast;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTOperation;
import com.syrorio.jbroker.tools.idl2java.ast.ASTParam;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.tools.idl2java.parser.Token;
import com.syrorio.jbroker.util.Formatter;

public class InterfaceGenerator extends com.syrorio.jbroker.tools.idl2java.generators.direct.InterfaceGenerator {

    public InterfaceGenerator (ASTNode node) {
        super (node);
        // For an interface Foo this gives a skeleton named FooMOA and a tie named FooMOATie.
        _skel = _typeName + "MOA";
        _tie  = _skel     + "Tie";

        // Runs after super(node), so _operations is already filled when the checks start.
        verifyMOAInterface ();
    }

    /**
     * Counts errors across all operations before exiting, so a single run reports every problem at
     * once.
     */
    void verifyMOAInterface() {
        int errors = 0;
        for (int i = 0; i < _operations.length; i++) {
            // Operations whose wire name starts with _get_, the CORBA attribute accessor form, are
            // exempt because they must return a value.
            if (_operations[i].getWireName().startsWith("_get_"))
                continue;

            if (_operations[i].getReturnType() != null) {
                printException (_operations[i], _operations[i], "has a return type");
                errors++;
            } 

            ASTParam [] params = _operations[i].getParameters();
            if (params != null) {
                for (int j = 0; j < params.length; j++) {
                    if (params[j].getMode() != ASTParam.MODE_IN) {
                        printException (_operations[i], params[j], "has an OUT or INOUT param");
                        errors++;
                        // Only the first non-IN parameter of each operation is reported and
                        // counted.
                        break;
                    } 
                }
            }

            if (_operations[i].getExceptions() != null) {
                printException (_operations[i], _operations[i], "raises an exception");
                errors++;
            }
        }

        if (errors > 0) {
            System.err.println ("\ninvalid MOA interface \"" + _intf.getScopeName() + "\"; see errors above\n");
            // Exits the whole JVM with status 1 instead of throwing, so no output is produced for
            // an invalid interface.
            System.exit (1);
        }
    }

    void printException (ASTOperation oper, ASTNode node, String msg) {
        Token tok = node.getIdentifier().getToken();
        System.err.println (oper.getFileName() + ": operation \"" +
            oper.getName() + "\" " + msg + ", at line " +
            tok.beginLine + ", column " + tok.beginColumn);
    }

    protected String[] skeletonImplements() {
        return new String[] {Util.getFullName (_pkgName, _typeName + "Operations"),
                             "org.omg.CORBA.portable.InvokeHandler"};
    }

    protected String skeletonExtends() {
        // Multicast skeletons derive from MulticastObject instead of a POA Servant.
        return "com.syrorio.jbroker.api.multicast.MulticastObject";
    }

    /**
     * For the skeleton (stub false), this emits a no-argument _all_interfaces that returns __ids.
     */
    protected void generateIdsMethod(Formatter fmt, boolean stub) {
        // Stubs keep the inherited id method, and only the skeleton gets the argument-free form.
        if (stub) {
            super.generateIdsMethod (fmt, stub);
            return;
        }

        fmt.println();
        fmt.println("public java.lang.String[] _all_interfaces()");
        fmt.println("{"); fmt.startBlock();
        fmt.println ("return __ids;");
        fmt.endBlock();
        fmt.println("}");
    }

    /**
     * Only the header text differs from the inherited skeleton and tie comments.
     */
    protected void generateSkeletonComment (Formatter fmt) {
        Util.writeFormalComment (fmt, "Stream based Multicast Skeleton for " + _typeName);
    }
    protected void generateTieSkeletonComment (Formatter fmt) {
        Util.writeFormalComment (fmt, "Stream based Multicast TIE Skeleton for " + _typeName);
    }
}
