package com.syrorio.jbroker.tools.idl2java.generators.dynamic;

import com.syrorio.jbroker.tools.idl2java.generators.NodeGeneratorFactory;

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
			_nodeGenerators[i] = nodeGeneratorClass == null ? (nodeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator")) : nodeGeneratorClass;
			
		// indices are node kinds
		_nodeGenerators[1] = moduleGeneratorClass == null ? (moduleGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ModuleGenerator")) : moduleGeneratorClass;
		// Only the interface and operation generators come from the dynamic package; the other
		// kinds reuse the base generators.
		_nodeGenerators[2] = interfaceGeneratorClass == null ? (interfaceGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.dynamic.InterfaceGenerator")) : interfaceGeneratorClass;
		_nodeGenerators[4] = constantGeneratorClass == null ? (constantGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ConstantGenerator")) : constantGeneratorClass;
		_nodeGenerators[6] = typedefGeneratorClass == null ? (typedefGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.TypedefGenerator")) : typedefGeneratorClass;
		_nodeGenerators[9] = structGeneratorClass == null ? (structGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.StructGenerator")) : structGeneratorClass;
		_nodeGenerators[11] = unionGeneratorClass == null ? (unionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.UnionGenerator")) : unionGeneratorClass;
		_nodeGenerators[14] = enumGeneratorClass == null ? (enumGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.EnumGenerator")) : enumGeneratorClass;
		_nodeGenerators[18] = attributeGeneratorClass == null ? (attributeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.AttributeGenerator")) : attributeGeneratorClass;
		_nodeGenerators[19] = exceptionGeneratorClass == null ? (exceptionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ExceptionGenerator")) : exceptionGeneratorClass;
		_nodeGenerators[20] = operationGeneratorClass == null ? (operationGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.dynamic.OperationGenerator")) : operationGeneratorClass;
		_nodeGenerators[24] = nativeGeneratorClass == null ? (nativeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NativeGenerator")) : nativeGeneratorClass;
		_nodeGenerators[25] = nullGeneratorClass == null ? (nullGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NullGenerator")) : nullGeneratorClass;
		_nodeGenerators[26] = valueGeneratorClass == null ? (valueGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ValueGenerator")) : valueGeneratorClass;
			 
		// Runs only after every slot is set, so the factory never receives a partly filled table.
		setGenerators(new NodeGeneratorFactory(_nodeGenerators));
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so the
	 * constructor needs no throws clause and a missing generator class aborts construction.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Class caches shared by all instances. Each name is looked up on first construction and
	 * reused afterwards.
	 */
	static Class nodeGeneratorClass;
	static Class moduleGeneratorClass;
	static Class interfaceGeneratorClass;
	static Class constantGeneratorClass;
	static Class typedefGeneratorClass;
	static Class structGeneratorClass;
	static Class unionGeneratorClass;
	static Class enumGeneratorClass;
	static Class attributeGeneratorClass;
	static Class exceptionGeneratorClass;
	static Class operationGeneratorClass;
	static Class nativeGeneratorClass;
	static Class nullGeneratorClass;
	static Class valueGeneratorClass;
}
