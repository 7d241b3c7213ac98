/*
 * Builds a table that picks the generator class for each kind of IDL syntax-tree node, then passes
 * it to the inherited code generator through a NodeGeneratorFactory. Every kind starts on the
 * generic NodeGenerator, and named kinds are then replaced with specific generators.
 */
package com.syrorio.jbroker.tools.idl2java.generators.dynamic;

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
 * The parent class is written with its full package name because it shares this class's simple
 * name.
 */
public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator
{
	/**
	 * Indexed by the ASTNode node-kind constants and sized to MAX_NODE_TYPES, so each kind has
	 * exactly one slot.
	 */
	protected Class[] _nodeGenerators;
	
	public CodeGenerator()
	{
		_nodeGenerators = new Class[ASTNode.MAX_NODE_TYPES];
		// Filling every slot first means no kind is left null; any kind not overridden below falls
		// back to NodeGenerator.
		for (int i = 0; i < _nodeGenerators.length; i++)
			_nodeGenerators[i] = NodeGenerator.class;
			
		// indices are node kinds
		_nodeGenerators[ASTNode.NODE_MODULE] = ModuleGenerator.class;
		// InterfaceGenerator and OperationGenerator are not imported, so they resolve to classes
		// in this package rather than the base package.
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
		_nodeGenerators[ASTNode.NODE_ENUMLABEL] = NullGenerator.class;
		_nodeGenerators[ASTNode.NODE_VALUE] = ValueGenerator.class;
			 
		// The factory is created only after all overrides are in place, so it sees the finished
		// table.
		setGenerators(new NodeGeneratorFactory(_nodeGenerators));
	}
}
