/*
 * Operation generator for POA output, identical to the direct one and simply passing the node to
 * its constructor.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadirect;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;

public class OperationGenerator extends com.syrorio.jbroker.tools.idl2java.generators.direct.OperationGenerator {
    public OperationGenerator (ASTNode node) {
        super(node);
    }
}
