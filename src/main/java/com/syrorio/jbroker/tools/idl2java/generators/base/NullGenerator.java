/*
 * Writes nothing for its node; registering it for a kind means the factory returns a generator
 * whose generate does nothing, instead of the throwing base version.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;

public class NullGenerator extends NodeGenerator
{
    public NullGenerator(ASTNode node)
    {
        super(node);
    }
    
    public void generate(Environment env){}
}
