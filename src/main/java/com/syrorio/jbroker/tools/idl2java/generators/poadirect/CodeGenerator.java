/*
 * Builds the POA-based direct flavour of the generator by mapping each AST node type to its
 * generator class. All slots default to NodeGenerator. Selected node types are overridden, and
 * interfaces and operations use this package's POA classes rather than the shared base ones. The
 * completed table is wrapped in a NodeGeneratorFactory and installed with setGenerators, so every
 * entry must be set before that call.
 */
package com.syrorio.jbroker.tools.idl2java.generators.poadirect;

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
 * Differs from the shared CodeGenerator only in the node-to-generator table it installs.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator {

    /**
     * One slot per ASTNode node-type constant, so MAX_NODE_TYPES must be larger than every NODE_*
     * index assigned below.
     */
    protected Class[] _nodeGenerators = new Class[ASTNode.MAX_NODE_TYPES]; 

    public CodeGenerator () {
        // Pre-filling every entry guarantees a non-null class for node types that have no
        // override.
        for (int i = 0; i<_nodeGenerators.length; i++) {
            _nodeGenerators[i] = NodeGenerator.class;
        }

        // slots not set below keep the default NodeGenerator
        _nodeGenerators[ASTNode.NODE_MODULE] = ModuleGenerator.class;
        // Unqualified, so this is the poadirect InterfaceGenerator from this package.
        _nodeGenerators[ASTNode.NODE_INTERFACE] = InterfaceGenerator.class;
        _nodeGenerators[ASTNode.NODE_CONSTANT] = ConstantGenerator.class;
        _nodeGenerators[ASTNode.NODE_TYPEDEF] = TypedefGenerator.class;
        _nodeGenerators[ASTNode.NODE_STRUCT] = StructGenerator.class;
        _nodeGenerators[ASTNode.NODE_UNION] = UnionGenerator.class;
        _nodeGenerators[ASTNode.NODE_ENUM] = EnumGenerator.class;
        _nodeGenerators[ASTNode.NODE_ATTRIBUTE] = AttributeGenerator.class;
        _nodeGenerators[ASTNode.NODE_EXCEPT] = ExceptionGenerator.class;
        // Likewise, this is the poadirect OperationGenerator, which adds nothing to the direct
        // one.
        _nodeGenerators[ASTNode.NODE_OPERATION] = OperationGenerator.class;
        _nodeGenerators[ASTNode.NODE_NATIVE] = NativeGenerator.class;
        // Enum labels get NullGenerator instead of the default.
        _nodeGenerators[ASTNode.NODE_ENUMLABEL] = NullGenerator.class;
        _nodeGenerators[ASTNode.NODE_VALUE] = ValueGenerator.class;

        // The factory is created from the table as it is now, so any later change to an entry
        // would not be seen here.
        setGenerators(new NodeGeneratorFactory (_nodeGenerators));
    }
}
