/*
 * Base class for per-node code generators: the constructor derives the Java package, keyword-safe
 * type name, helper and holder names and full name from the AST node, and generateMembers walks a
 * scope's children, asking the environment's factory for each child's generator and running it.
 */
package com.syrorio.jbroker.tools.idl2java.generators;

import com.syrorio.jbroker.tools.idl2java.ast.ASTModule;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTScope;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;

import java.util.Vector;

/**
 * Defines the basic interface to the code generators.  Each node object
 * must extend this class to produce Java code.
 */

public class NodeGenerator 
{
    /**
     * Set by the factory only after construction, so it is still null inside subclass constructors
     * and field initializers.
     */
    protected NodeGeneratorFactory _factory;
    protected ASTNode _node;
    protected String _pkgName;
    protected String _typeName;
    protected String _helper;
    protected String _holder;
    public    String _fullTypeName;

    public NodeGenerator(ASTNode node)
    {
        _node = node;

        _pkgName = Util.getPackageName(_node);
        // Unnamed nodes leave the type, helper, holder and full names null.
        if ( _node.getName() != null )
            {
                _typeName = Util.mapJavaKeyword(_node.getName());
                _helper   = Util.getHelperName(_typeName);
                _holder   = Util.getHolderName(_typeName);
                _fullTypeName = Util.getFullName(_pkgName, _typeName);
            }
    }
    
    public void generate(Environment env)
    {
        throw new Error("no generator registered for node type " + _node.kind());
    }
    
    protected void generateMembers(ASTScope scope, Environment env)
    {
        generateMembers(scope, env, -1);
    }
    
    protected void generateMembers(ASTScope scope, Environment env, int suppressKind)
    {
	Vector members = scope.getMembers();
	int i;
	
	for (i=0; i<members.size(); i++) {

	    ASTNode n = (ASTNode) members.elementAt(i);
	    if (n.kind() == suppressKind)
		continue;
	    // members from included files are skipped unless requested
	    if (!(n instanceof ASTModule) &&
		!n.getFileName().equals(n.getRoot().getFileName()) &&
		! (env.getCLParms().get("genincluded") != null) )
                continue;

	    // Modules pass the filter even when they come from included files, so each of their
	    // members is then checked against its own file name; a new generator is built for every
	    // member on every call.
	    NodeGenerator g = env.getGeneratorFactory().getGenerator(n);
	    g.generate(env);
        }
    }

    void setGeneratorFactory(NodeGeneratorFactory factory)
    {
        _factory = factory;
    }

    /**
     * Ends the whole JVM with status 1, so nothing after the call runs and no later files are
     * written.
     */
    protected void fatalError(String msg)
    {
	System.err.println(msg);
	System.exit(1);
    }
    
    public ASTNode getNode()
    {
        return _node;
    }
    
    public String getPkgName()
    {
        return _pkgName;
    }
}
