package com.syrorio.jbroker.tools.idl2java.generators;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;

import java.lang.reflect.InvocationTargetException;

/**
 *  NodeGenerator factory
 */
public class NodeGeneratorFactory
{
    /**
     * Indexed by node kind; a null entry means no generator for that kind.
     */
    private Class[] _generators;
    
    public NodeGeneratorFactory(Class[] genInfo)
    {
        _generators = genInfo;
    }
    
    /**
     * Throws an Error after printing the stack trace if the kind is out of range or construction
     * fails. The class needs a public constructor taking an ASTNode. An Error thrown for a null
     * entry is not caught.
     */
    public NodeGenerator getGenerator(ASTNode node)
    {   
        try {
            
            Class clazz = _generators[node.kind()];
            
            if ( clazz == null )
                throw new Error("no generator for node " + node.kind());
            
            NodeGenerator generator = 
                (NodeGenerator)clazz
                .getConstructor(new Class[]{ASTNode.class})
                .newInstance(new Object[]{node});
            
            generator.setGeneratorFactory(this);
            
            return generator;
        }
        catch ( InvocationTargetException ex ) 
            { ex.getTargetException().printStackTrace(); }
        catch (Exception ex )
            {
                ex.printStackTrace();
            }
        
        throw new Error("unable to create a generator for node " + node.kind());
    }
    
    public void setGenerator(ASTNode node, Class generatorClass) {
        setGenerator(node.kind(), generatorClass);
    }
    
    /**
     * Writes into the array passed to the constructor, so the change is visible to every holder of
     * that array.
     */
    public void setGenerator(int node, Class generatorClass) {
        _generators[node] = generatorClass;
    }
}
