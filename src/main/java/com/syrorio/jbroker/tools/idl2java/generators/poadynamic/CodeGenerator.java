package com.syrorio.jbroker.tools.idl2java.generators.poadynamic;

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
 * Maps each AST node kind, used as an index into _nodeGenerators, to the generator class that
 * handles that kind in the DSI-based POA output.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator {
   /**
    * There is one slot per node kind, 0 through 27. The constructor fills every slot, so no entry
    * is left null.
    */
   protected Class[] _nodeGenerators = new Class[28];

   public CodeGenerator() {
      int i;

      // every node kind defaults to the generic generator
      for (i = 0; i < _nodeGenerators.length; ++i) {
         // Every slot gets the generic NodeGenerator first, so kinds without a dedicated generator
         // (0, 3, 5 and others) still resolve to a class. The overrides below must run after this
         // loop or it would overwrite them.
         _nodeGenerators[i] = NodeGenerator.class;
      }

      // node kinds with a dedicated generator
      _nodeGenerators[1] = ModuleGenerator.class;
      // Slots 2 and 20 take this package's interface and operation generators. Every other
      // dedicated slot uses a generator from the base package.
      _nodeGenerators[2] = InterfaceGenerator.class;
      _nodeGenerators[4] = ConstantGenerator.class;
      _nodeGenerators[6] = TypedefGenerator.class;
      _nodeGenerators[9] = StructGenerator.class;
      _nodeGenerators[11] = UnionGenerator.class;
      _nodeGenerators[14] = EnumGenerator.class;
      _nodeGenerators[18] = AttributeGenerator.class;
      _nodeGenerators[19] = ExceptionGenerator.class;
      _nodeGenerators[20] = OperationGenerator.class;
      _nodeGenerators[24] = NativeGenerator.class;
      _nodeGenerators[25] = NullGenerator.class;
      _nodeGenerators[26] = ValueGenerator.class;
      // The factory is built only once the table is complete, so it sees every override.
      setGenerators(new NodeGeneratorFactory(_nodeGenerators));
   }
}
