/*
 * Builds the generator set for dynamic, POA-based code output by filling a table indexed by AST
 * node type with the generator class for each kind, then passing that table to a
 * NodeGeneratorFactory through setGenerators. Most dedicated slots reuse base-package generators.
 * Interfaces and operations get this package's subclasses, so the POA-specific skeleton and tie
 * output comes only from those two slots.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadynamic;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGeneratorFactory;
import com.syrorio.jbroker.tools.idl2java.generators.base.AttributeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.ConstantGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.EnumGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.ExceptionGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.ModuleGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.NativeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.NullGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.StructGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.TypedefGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.UnionGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.ValueGenerator;

/**
 * The superclass shares this class's simple name, so it has to be written fully qualified in the
 * extends clause.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator {
   /**
    * Sized by ASTNode.MAX_NODE_TYPES, so every NODE_* index assigned below must be smaller than
    * that value. Otherwise the constructor throws ArrayIndexOutOfBoundsException.
    */
   protected Class[] _nodeGenerators = new Class[ASTNode.MAX_NODE_TYPES];

   public CodeGenerator() {
      int i;

      // every node kind defaults to the generic generator
      for (i = 0; i < _nodeGenerators.length; ++i) {
         // NodeGenerator is the fallback for every node kind that the assignments below do not
         // overwrite.
         _nodeGenerators[i] = NodeGenerator.class;
      }

      // node kinds with a dedicated generator
      _nodeGenerators[ASTNode.NODE_MODULE] = ModuleGenerator.class;
      // The interface and operation slots take this package's generators. Every other
      // dedicated slot uses a generator from the base package.
      _nodeGenerators[ASTNode.NODE_INTERFACE] = InterfaceGenerator.class;
      _nodeGenerators[ASTNode.NODE_CONSTANT] = ConstantGenerator.class;
      _nodeGenerators[ASTNode.NODE_TYPEDEF] = TypedefGenerator.class;
      _nodeGenerators[ASTNode.NODE_STRUCT] = StructGenerator.class;
      _nodeGenerators[ASTNode.NODE_UNION] = UnionGenerator.class;
      _nodeGenerators[ASTNode.NODE_ENUM] = EnumGenerator.class;
      _nodeGenerators[ASTNode.NODE_ATTRIBUTE] = AttributeGenerator.class;
      _nodeGenerators[ASTNode.NODE_EXCEPT] = ExceptionGenerator.class;
      _nodeGenerators[ASTNode.NODE_OPERATION] = OperationGenerator.class;
      _nodeGenerators[ASTNode.NODE_NATIVE] = NativeGenerator.class;
      // Enum labels get NullGenerator rather than the NodeGenerator fallback.
      _nodeGenerators[ASTNode.NODE_ENUMLABEL] = NullGenerator.class;
      _nodeGenerators[ASTNode.NODE_VALUE] = ValueGenerator.class;
      // Called after all slots are filled, so the factory is built from the finished table.
      setGenerators(new NodeGeneratorFactory(_nodeGenerators));
   }
}
