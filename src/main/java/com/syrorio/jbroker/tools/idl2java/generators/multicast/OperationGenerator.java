/*
 * Operation generator for multicast output: identical to the direct one, except it sets _ignoreGet
 * after construction.
 */
package com.syrorio.jbroker.tools.idl2java.generators.multicast;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;

public class OperationGenerator extends com.syrorio.jbroker.tools.idl2java.generators.direct.OperationGenerator {
    public OperationGenerator (ASTNode node) {
        super(node);
        _ignoreGet = true;
    }
}
