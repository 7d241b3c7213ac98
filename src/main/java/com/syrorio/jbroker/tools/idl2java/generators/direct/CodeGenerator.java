package com.syrorio.jbroker.tools.idl2java.generators.direct;

import com.syrorio.jbroker.tools.idl2java.generators.NodeGeneratorFactory;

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

    /**
     * Cache for each generator class, loaded on first construction through the null check below
     * and reused by later instances.
     */
    static Class nodeGeneratorClass;
    static Class moduleGeneratorClass;
    static Class directInterfaceGeneratorClass;
    static Class constantGeneratorClass;
    static Class typedefGeneratorClass;
    static Class structGeneratorClass;
    static Class unionGeneratorClass;
    static Class enumGeneratorClass;
    static Class attributeGeneratorClass;
    static Class exceptionGeneratorClass;
    static Class directOperationGeneratorClass;

    static Class nativeGeneratorClass;
    static Class nullGeneratorClass;
    static Class valueGeneratorClass;

    public CodeGenerator()
    {
        // Every one of the 28 slots starts as NodeGenerator, so node type ids without an override
        // below still map to a generator rather than null.
        for (int i = 0; i < _nodeGenerators.length; i++)
            _nodeGenerators[i] = 
                (nodeGeneratorClass == null) ? (nodeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator")) : nodeGeneratorClass;
        
        // default every node type to NodeGenerator, then override the known ones

        // these types use the base or direct generators
        _nodeGenerators[1] = 
            (moduleGeneratorClass == null) ? (moduleGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ModuleGenerator")) : moduleGeneratorClass;

        // Slots 2 and 20 use this package's direct-style interface and operation generators. The
        // other overrides come from the base package.
        _nodeGenerators[2] = 
            (directInterfaceGeneratorClass == null) ? (directInterfaceGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.direct.InterfaceGenerator")) : directInterfaceGeneratorClass;

        // Assignments after the default loop replace it for their slot only. Their order among
        // themselves does not matter.
        _nodeGenerators[4] = 
            (constantGeneratorClass == null) ? (constantGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ConstantGenerator")) : constantGeneratorClass;

        _nodeGenerators[6] = 
            (typedefGeneratorClass == null) ? (typedefGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.TypedefGenerator")) : typedefGeneratorClass;

        _nodeGenerators[9] = 
            (structGeneratorClass == null) ? (structGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.StructGenerator")) : structGeneratorClass;

        _nodeGenerators[11] = 
            (unionGeneratorClass == null) ? (unionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.UnionGenerator")) : unionGeneratorClass;

        _nodeGenerators[14] = 
            (enumGeneratorClass == null) ? (enumGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.EnumGenerator")) : enumGeneratorClass;

        _nodeGenerators[18] = 
            (attributeGeneratorClass == null) ? (attributeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.AttributeGenerator")) : attributeGeneratorClass;

        _nodeGenerators[19] = 
            (exceptionGeneratorClass == null) ? (exceptionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ExceptionGenerator")) : exceptionGeneratorClass;

        _nodeGenerators[20] = 
            (directOperationGeneratorClass == null) ? (directOperationGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.direct.OperationGenerator")) : directOperationGeneratorClass;

        _nodeGenerators[24] = 
            (nativeGeneratorClass == null) ? (nativeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NativeGenerator")) : nativeGeneratorClass;

        _nodeGenerators[25] = 
            (nullGeneratorClass == null) ? (nullGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NullGenerator")) : nullGeneratorClass;

        _nodeGenerators[26] = 
            (valueGeneratorClass == null) ? (valueGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ValueGenerator")) : valueGeneratorClass;

        // The factory is built only after every slot is filled, so it never sees the placeholder
        // defaults for the overridden ids.
        setGenerators(new NodeGeneratorFactory(_nodeGenerators));
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
     * constructor needs no throws clause and a missing generator class fails when the constructor
     * runs.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
