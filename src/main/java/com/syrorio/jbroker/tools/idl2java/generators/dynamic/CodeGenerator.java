package com.syrorio.jbroker.tools.idl2java.generators.dynamic;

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

public class CodeGenerator extends com.syrorio.jbroker.tools.idl2java.generators.CodeGenerator
{
	protected Class[] _nodeGenerators;
	
	public CodeGenerator()
	{
		// One slot per node kind, 0 through 27. Every slot first gets the plain NodeGenerator, so
		// kinds with no specific entry below, such as 3 or 5, still map to a generator rather than
		// null.
		_nodeGenerators = new Class[28];
		for (int i = 0; i < _nodeGenerators.length; i++)
			_nodeGenerators[i] = NodeGenerator.class;
			
		// indices are node kinds
		_nodeGenerators[1] = ModuleGenerator.class;
		// Only the interface and operation generators come from the dynamic package; the other
		// kinds reuse the base generators.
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
			 
		// Runs only after every slot is set, so the factory never receives a partly filled table.
		setGenerators(new NodeGeneratorFactory(_nodeGenerators));
	}
}
