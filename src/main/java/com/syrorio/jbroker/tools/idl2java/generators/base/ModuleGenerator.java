package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTModule;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTScope;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;

public class ModuleGenerator extends NodeGenerator
{
    private static final boolean _debug = false;
    
    public ModuleGenerator(ASTNode node)
    {
        super(node);
    }
    
    /**
     * Package prefixes must be applied before generateMembers, because each member's package name
     * is fixed when its generator is constructed.
     */
    public void generate(Environment env)
    {        
        // first check if we're the root module node, if so
        // take a look at the list of packages.  These come in pairs:
        // an IDL module name followed by the Java package name
        // to map it to.

        if ( _node.getParent() == null )
        {
            // we're the root of the AST
            String[] pkgData;
            ASTModule module = (ASTModule)_node;
            
            if (( pkgData = 
                  (String[])env.getCLParms().get("pkgprefix") ) != null )
            {
                // pkgData holds pairs: an IDL module name, then its Java package. An odd count
                // fails on the last pair.
                for ( int i = 0; i < pkgData.length; i += 2 )
                {
                    // Only direct members of the root are looked up. Missing names and non-scope
                    // members are ignored.
                    ASTNode n = module.getMember(pkgData[i]);

                    if ( n != null && n instanceof ASTScope )
                        ((ASTScope)n).setJavaPackage(pkgData[i+1],
                                                     true);
                }   
            }
        }
        
        // finally generate the code for all the inner members
        // of this module
        
        generateMembers((ASTModule)_node, env);
    }
    
}
