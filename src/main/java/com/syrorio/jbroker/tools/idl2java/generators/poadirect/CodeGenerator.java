package com.syrorio.jbroker.tools.idl2java.generators.poadirect;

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
 * Generator table for POA output. The interface and operation slots use the poadirect generators,
 * and every other mapped slot uses the base ones.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator {

    /**
     * One generator class per slot, 28 in all. The slot index decides which generator
     * NodeGeneratorFactory picks, so indices must stay in step with it.
     */
    protected Class[] _nodeGenerators = new Class[28]; 

    public CodeGenerator () {
        // Every slot is filled with NodeGenerator first, so no unmapped slot is ever null.
        for (int i = 0; i<_nodeGenerators.length; i++) {
            _nodeGenerators[i] = NodeGenerator.class;
        }

        // slots not set below keep the default NodeGenerator
        _nodeGenerators[1] = ModuleGenerator.class;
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

        // The factory gets the array only after every slot has been assigned.
        setGenerators(new NodeGeneratorFactory (_nodeGenerators));
    }
}
