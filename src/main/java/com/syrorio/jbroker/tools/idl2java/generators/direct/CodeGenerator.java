package com.syrorio.jbroker.tools.idl2java.generators.direct;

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
 * A CodeGenerator for producing java code from an idl AST.
 * This is a factory for generating production of code defined with the 
 * jbroker direct compilation style.
 *
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator
{
    // one generator class per AST node type id
    protected Class[] _nodeGenerators = new Class[28];

    public CodeGenerator()
    {
        // Every one of the 28 slots starts as NodeGenerator, so node type ids without an override
        // below still map to a generator rather than null.
        for (int i = 0; i < _nodeGenerators.length; i++)
            _nodeGenerators[i] = NodeGenerator.class;
        
        // default every node type to NodeGenerator, then override the known ones

        // these types use the base or direct generators
        _nodeGenerators[1] = ModuleGenerator.class;

        // Slots 2 and 20 use this package's direct-style interface and operation generators. The
        // other overrides come from the base package.
        _nodeGenerators[2] = InterfaceGenerator.class;

        // Assignments after the default loop replace it for their slot only. Their order among
        // themselves does not matter.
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

        // The factory is built only after every slot is filled, so it never sees the placeholder
        // defaults for the overridden ids.
        setGenerators(new NodeGeneratorFactory(_nodeGenerators));
    }
}
