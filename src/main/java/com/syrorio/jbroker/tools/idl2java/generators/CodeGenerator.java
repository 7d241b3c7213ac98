/*
 * Runs one generation pass: generate wraps the parameters, a stream factory writing under
 * "destDir", and the generator table set by a subclass into an Environment, then lets the root
 * module's generator walk the whole tree and reports every file the stream factory opened.
 */
package com.syrorio.jbroker.tools.idl2java.generators;

import com.syrorio.jbroker.tools.idl2java.ast.ASTModule;
import com.syrorio.jbroker.util.StreamFactory;
import com.syrorio.jbroker.util.StreamFactoryImpl;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CodeGenerator 
{
    /**
     * Null until setGenerators is called, and generate dereferences it, so a subclass must set it
     * before generate runs.
     */
    NodeGeneratorFactory _generators;
    
    protected void setGenerators(NodeGeneratorFactory generators)
    {
        _generators = generators;
    }
    
    public boolean generate(ASTModule root, Hashtable clParms, Vector filesGenerated)
    {
        StreamFactory streamFactory = new StreamFactoryImpl((File)clParms.get("destDir")
                                                            , (clParms.get("verbose") != null));

        Environment env = new Environment(clParms, streamFactory, _generators);
        
        _generators.getGenerator(root).generate(env);
        
        streamFactory.getOpenedFiles(filesGenerated);
        return true;
    }
}
