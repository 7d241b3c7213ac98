/*
 * Reuses the dynamic operation generator unchanged, giving this package its own operation
 * generator class.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadynamic;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;

public class OperationGenerator extends com.syrorio.jbroker.tools.idl2java.generators.dynamic.OperationGenerator {
   public OperationGenerator(ASTNode node) {
      super(node);
   }
}
