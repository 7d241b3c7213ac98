package com.syrorio.jbroker.tools.idl2java.generators.poadynamic;

import com.syrorio.jbroker.tools.idl2java.generators.NodeGeneratorFactory;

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
   /**
    * These static fields cache each Class after its first load by name. Later instances reuse the
    * cached Class instead of looking it up again.
    */
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$ValueGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$NullGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$NativeGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$OperationGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$AttributeGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$EnumGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$UnionGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$StructGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$TypedefGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$ConstantGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$InterfaceGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$ModuleGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$NodeGenerator;
   static java.lang.Class class$com$sssw$jbroker$tools$idl2java$generators$base$ExceptionGenerator;

   public CodeGenerator() {
      int i;

      // every node kind defaults to the generic generator
      for (i = 0; i < _nodeGenerators.length; ++i) {
         // Every slot gets the generic NodeGenerator first, so kinds without a dedicated generator
         // (0, 3, 5 and others) still resolve to a class. The overrides below must run after this
         // loop or it would overwrite them.
         _nodeGenerators[i] = class$com$sssw$jbroker$tools$idl2java$generators$NodeGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$NodeGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$NodeGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator"));
      }

      // node kinds with a dedicated generator
      _nodeGenerators[1] = class$com$sssw$jbroker$tools$idl2java$generators$base$ModuleGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$ModuleGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$ModuleGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.ModuleGenerator"));
      // Slots 2 and 20 take this package's interface and operation generators. Every other
      // dedicated slot uses a generator from the base package.
      _nodeGenerators[2] = class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$InterfaceGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$InterfaceGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$InterfaceGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.poadynamic.InterfaceGenerator"));
      _nodeGenerators[4] = class$com$sssw$jbroker$tools$idl2java$generators$base$ConstantGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$ConstantGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$ConstantGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.ConstantGenerator"));
      _nodeGenerators[6] = class$com$sssw$jbroker$tools$idl2java$generators$base$TypedefGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$TypedefGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$TypedefGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.TypedefGenerator"));
      _nodeGenerators[9] = class$com$sssw$jbroker$tools$idl2java$generators$base$StructGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$StructGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$StructGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.StructGenerator"));
      _nodeGenerators[11] = class$com$sssw$jbroker$tools$idl2java$generators$base$UnionGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$UnionGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$UnionGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.UnionGenerator"));
      _nodeGenerators[14] = class$com$sssw$jbroker$tools$idl2java$generators$base$EnumGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$EnumGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$EnumGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.EnumGenerator"));
      _nodeGenerators[18] = class$com$sssw$jbroker$tools$idl2java$generators$base$AttributeGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$AttributeGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$AttributeGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.AttributeGenerator"));
      _nodeGenerators[19] = class$com$sssw$jbroker$tools$idl2java$generators$base$ExceptionGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$ExceptionGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$ExceptionGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.ExceptionGenerator"));
      _nodeGenerators[20] = class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$OperationGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$OperationGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$poadynamic$OperationGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.poadynamic.OperationGenerator"));
      _nodeGenerators[24] = class$com$sssw$jbroker$tools$idl2java$generators$base$NativeGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$NativeGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$NativeGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.NativeGenerator"));
      _nodeGenerators[25] = class$com$sssw$jbroker$tools$idl2java$generators$base$NullGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$NullGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$NullGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.NullGenerator"));
      _nodeGenerators[26] = class$com$sssw$jbroker$tools$idl2java$generators$base$ValueGenerator != null ? class$com$sssw$jbroker$tools$idl2java$generators$base$ValueGenerator : (class$com$sssw$jbroker$tools$idl2java$generators$base$ValueGenerator = class$("com.syrorio.jbroker.tools.idl2java.generators.base.ValueGenerator"));
      // The factory is built only once the table is complete, so it sees every override.
      setGenerators(new NodeGeneratorFactory(_nodeGenerators));
   }

   /**
    * Loads a class by its full name. A missing class surfaces as NoClassDefFoundError, an
    * unchecked Error, so callers declare no checked exception. Only the message carries over; the
    * ClassNotFoundException is not kept as the cause.
    */
   static java.lang.Class class$(String s) {
      try {
         return java.lang.Class.forName(s);
      } catch (java.lang.ClassNotFoundException x) {
         throw new java.lang.NoClassDefFoundError(x.getMessage());
      }

   }
}
