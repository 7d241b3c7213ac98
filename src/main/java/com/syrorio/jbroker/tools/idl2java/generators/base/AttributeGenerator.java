/*
 * Emits code for an IDL attribute declared in an interface by handing each of the attribute's
 * accessor operations to its own generator; an attribute with any other parent produces nothing
 * here.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTAttribute;
import com.syrorio.jbroker.tools.idl2java.ast.ASTInterface;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTOperation;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;

public class AttributeGenerator extends NodeGenerator
{
    /**
     * Field initializers run after super(node) returns, so _node is already set when this cast and
     * the getOperations call below run.
     */
    private ASTAttribute _attr = (ASTAttribute)_node;

    private ASTOperation[] _operations = _attr.getOperations();
    
    public AttributeGenerator(ASTNode node)
    {
        super(node);
    }
    
    public void generate(Environment env) 
    {
        // a valuetype's accessors are written by ValueGenerator
        if (!(_node.getParent() instanceof ASTInterface))
            return;
        for ( int i = 0; i < _operations.length; i++ )
        {
            NodeGenerator generator = _factory.getGenerator(_operations[i]);
            generator.generate(env);
        }
    }
}
