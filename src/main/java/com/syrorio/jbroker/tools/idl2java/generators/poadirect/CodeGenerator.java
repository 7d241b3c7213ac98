package com.syrorio.jbroker.tools.idl2java.generators.poadirect;

import com.syrorio.jbroker.tools.idl2java.generators.NodeGeneratorFactory;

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
            // The Class is looked up once and kept in a static field. Later instances reuse it
            // instead of calling Class.forName again.
            _nodeGenerators[i] = nodeGeneratorClass == null ? 
                nodeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator") :
                nodeGeneratorClass;
        }

        // slots not set below keep the default NodeGenerator
        _nodeGenerators[1]         = moduleGeneratorClass == null ? 
            moduleGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ModuleGenerator") :
            moduleGeneratorClass;
        _nodeGenerators[2]      = interfaceGeneratorClass == null ? 
            interfaceGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.poadirect.InterfaceGenerator") :
            interfaceGeneratorClass;
        _nodeGenerators[4]       = constantGeneratorClass == null ? 
            constantGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ConstantGenerator") :
            constantGeneratorClass;
        _nodeGenerators[6]        = typedefGeneratorClass == null ? 
            typedefGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.TypedefGenerator") :
            typedefGeneratorClass;
        _nodeGenerators[9]         = structGeneratorClass == null ? 
            structGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.StructGenerator") :
            structGeneratorClass;
        _nodeGenerators[11]          = unionGeneratorClass == null ? 
            unionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.UnionGenerator") :
            unionGeneratorClass;
        _nodeGenerators[14]           = enumGeneratorClass == null ? 
            enumGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.EnumGenerator") :
            enumGeneratorClass;
        _nodeGenerators[18]      = attributeGeneratorClass == null ? 
            attributeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.AttributeGenerator") :
            attributeGeneratorClass;
        _nodeGenerators[19]      = exceptionGeneratorClass == null ? 
            exceptionGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ExceptionGenerator") :
            exceptionGeneratorClass;
        _nodeGenerators[20]      = operationGeneratorClass == null ? 
            operationGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.poadirect.OperationGenerator") :
            operationGeneratorClass;
        _nodeGenerators[24]         = nativeGeneratorClass == null ? 
            nativeGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NativeGenerator") :
            nativeGeneratorClass;
        _nodeGenerators[25]       = nullGeneratorClass == null ? 
            nullGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.NullGenerator") :
            nullGeneratorClass;
        _nodeGenerators[26]          = valueGeneratorClass == null ? 
            valueGeneratorClass = loadClass("com.syrorio.jbroker.tools.idl2java.generators.base.ValueGenerator") :
            valueGeneratorClass;

        // The factory gets the array only after every slot has been assigned.
        setGenerators(new NodeGeneratorFactory (_nodeGenerators));
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError. That lets loadClass sit
     * inside the ternaries above without a try, and a missing generator fails construction.
     */
    static Class loadClass (String name) {
        try {
            return Class.forName(name);
       } catch (ClassNotFoundException cnfEx) {
            throw new NoClassDefFoundError(cnfEx.getMessage());
       }
    }
    /**
     * These caches are shared by all instances of this class only. The multicast CodeGenerator has
     * its own copies.
     */
    static Class nodeGeneratorClass, moduleGeneratorClass, interfaceGeneratorClass, constantGeneratorClass;
    static Class typedefGeneratorClass, structGeneratorClass, unionGeneratorClass, enumGeneratorClass;
    static Class attributeGeneratorClass, exceptionGeneratorClass, operationGeneratorClass;
    static Class nativeGeneratorClass, nullGeneratorClass, valueGeneratorClass;
}
