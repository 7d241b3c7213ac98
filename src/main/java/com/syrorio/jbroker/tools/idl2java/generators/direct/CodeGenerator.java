package com.syrorio.jbroker.tools.idl2java.generators.direct;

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
 * A CodeGenerator for producing java code from an idl AST.
 * This is a factory for generating production of code defined with the 
 * jbroker direct compilation style.
 *
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator
{
    // one generator class per AST node type id
    protected Class[] _nodeGenerators = new Class[ASTNode.MAX_NODE_TYPES];

    public CodeGenerator()
    {
        // Every one of the 28 slots starts as NodeGenerator, so node type ids without an override
        // below still map to a generator rather than null.
        for (int i = 0; i < _nodeGenerators.length; i++)
            _nodeGenerators[i] = NodeGenerator.class;
        
        // default every node type to NodeGenerator, then override the known ones

        // these types use the base or direct generators
        _nodeGenerators[ASTNode.NODE_MODULE] = ModuleGenerator.class;

        // The interface and operation slots use this package's direct-style generators. The
        // other overrides come from the base package.
        _nodeGenerators[ASTNode.NODE_INTERFACE] = InterfaceGenerator.class;

        // Assignments after the default loop replace it for their slot only. Their order among
        // themselves does not matter.
        _nodeGenerators[ASTNode.NODE_CONSTANT] = ConstantGenerator.class;

        _nodeGenerators[ASTNode.NODE_TYPEDEF] = TypedefGenerator.class;

        _nodeGenerators[ASTNode.NODE_STRUCT] = StructGenerator.class;

        _nodeGenerators[ASTNode.NODE_UNION] = UnionGenerator.class;

        _nodeGenerators[ASTNode.NODE_ENUM] = EnumGenerator.class;

        _nodeGenerators[ASTNode.NODE_ATTRIBUTE] = AttributeGenerator.class;

        _nodeGenerators[ASTNode.NODE_EXCEPT] = ExceptionGenerator.class;

        _nodeGenerators[ASTNode.NODE_OPERATION] = OperationGenerator.class;

        _nodeGenerators[ASTNode.NODE_NATIVE] = NativeGenerator.class;

        _nodeGenerators[ASTNode.NODE_ENUMLABEL] = NullGenerator.class;

        _nodeGenerators[ASTNode.NODE_VALUE] = ValueGenerator.class;

        // The factory is built only after every slot is filled, so it never sees the placeholder
        // defaults for the overridden ids.
        setGenerators(new NodeGeneratorFactory(_nodeGenerators));
    }
}
