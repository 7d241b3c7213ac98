/*
 * Bundles the per-run state that every node generator receives: the command-line parameter table,
 * the stream factory that all output goes through, and the generator factory used to find
 * generators for child nodes. The constructor keeps the references it is given.
 */
package com.syrorio.jbroker.tools.idl2java.generators;

import com.syrorio.jbroker.util.StreamFactory;

import java.io.File;
import java.util.Hashtable;

public class Environment 
{
    private StreamFactory _streamFactory;
    private Hashtable _parameters;
    private NodeGeneratorFactory _generators;
    
    public Environment(Hashtable parameters, StreamFactory streamFactory, NodeGeneratorFactory generators )
    {
        _streamFactory = streamFactory;
        _parameters = parameters;
        _generators = generators;
    }
    
    public StreamFactory getStreamFactory()
    {
        return _streamFactory;
    }
    
    public Hashtable getCLParms()
    {
        return _parameters;
    }
    
    public NodeGeneratorFactory getGeneratorFactory()
    {
        return _generators;
    }
    
    public File getDestinationDirectory() 
    {
	return (File)_parameters.get("destDir");
    }
}
