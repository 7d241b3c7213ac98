package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

/**
 * An exception declaration; built like a struct but with its own node type.
 */
public class ASTExcept extends ASTStruct {
    
    /**
     * Same construction as a struct except for the node kind passed up.
     */
    public ASTExcept(IDLParser parser) {
        super(parser, NODE_EXCEPT);
    }
}
