/*
 * Specializes the dynamic-style interface generator so that skeletons extend ObjectImpl, implement
 * the interface and InvokeHandler, and receive requests through a generated _invoke method. That
 * method looks up the operation name in a _mtable map and switches on the resulting integer. Each
 * case body is written by the OperationGenerator that the shared _factory returns for that
 * operation node.
 */
package com.syrorio.jbroker.tools.idl2java.generators.direct;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

/**
 * A production for generating representation of an IDL Interface
 * when using the Direct Compilation generation style.
 *
 */
public class InterfaceGenerator extends com.syrorio.jbroker.tools.idl2java.generators.dynamic.InterfaceGenerator
{

    /**
     * Constructor.
     */
    public InterfaceGenerator(ASTNode node)
    {
        super(node);
    }

    /**
     * Return class extends for ObjectImpl
     */
    protected String skeletonExtends()
    {
        return "org.omg.CORBA.portable.ObjectImpl";
    }

    /**
     * Return class implements for ObjectImpl
     */
    protected String[] skeletonImplements()
    {
        return new String[]
               {
                   Util.getFullName(_pkgName, _typeName),
                   "org.omg.CORBA.portable.InvokeHandler"
               };
    }

    /**
     * Generate java source code for skeleton dispatch.
     */
    protected void generateSkelDispatch(Formatter formatter)
    {
        formatter.println("// dispatch to invoke handler");
        formatter.println("public org.omg.CORBA.portable.OutputStream " + 
                "_invoke(String _method," );

        // The indented block only lays out the continuation lines of the _invoke signature.
        // endBlock restores the indent before the body's opening brace.
        formatter.startBlock();
        formatter.println("org.omg.CORBA.portable.InputStream _is," );
        formatter.println(
            "org.omg.CORBA.portable.ResponseHandler _rh)");
        formatter.endBlock();

        formatter.println("{");
        formatter.startBlock();

        // With no operations, the generated method skips the lookup and the switch and simply
        // returns null.
        if (_operations.length > 0)
        {
            formatter.println(
                "org.omg.CORBA.portable.OutputStream _os = null;");
            formatter.println("// get the method Id");
            formatter.println();

            formatter.println("java.lang.Integer _methodId = (java.lang.Integer) " +
                              "_mtable.get(_method);");
            // In the generated code, a name missing from _mtable becomes BAD_OPERATION instead of
            // a NullPointerException on intValue.
            formatter.println("if (_methodId == null) throw " +
                              "new org.omg.CORBA.BAD_OPERATION();");
            formatter.println();

            formatter.println("// invoke the method");
            formatter.println("switch (_methodId.intValue())");
            formatter.println("{");
            formatter.startBlock();

            // Case labels are positions in _operations: the third operation gets case 2. So the
            // integers in _mtable must follow that order.
            for (int exe = 0; exe < _operations.length; exe++)
            {
                if (exe != 0) formatter.println();
                // The cast relies on _factory yielding this package's OperationGenerator for
                // operation nodes, as CodeGenerator registers.
                formatter.println("case " + exe + ": { ");
                formatter.startBlock();

                ((OperationGenerator) _factory.getGenerator(_operations[exe])).
                        generateSkelCode(formatter);

                formatter.endBlock();
                formatter.println("}");
                formatter.println("break;");
            }

            formatter.endBlock();
            formatter.println("}");
            formatter.println();
            formatter.println("// return the output stream");
            // In the generated code, _os is assigned only for two-way operations or declared
            // exceptions. For oneway operations without declared exceptions it returns null.
            formatter.println("return _os;");
        }
        else formatter.println("return null;");

        formatter.endBlock();
        formatter.println("}");
        formatter.println();
        formatter.flush();
    }

    /**
     * Generates the comment for a skeleton.
     */
    protected void generateSkeletonComment(Formatter formatter)
    {
        Util.writeFormalComment(formatter, "Stream based Skeleton for " + _typeName);
    }

    /**
     * Generates the comment for a tie skeleton.
     */
    protected void generateTieSkeletonComment(Formatter formatter)
    {
        Util.writeFormalComment(formatter, "Stream based TIE Skeleton for " + _typeName);
    }
}
