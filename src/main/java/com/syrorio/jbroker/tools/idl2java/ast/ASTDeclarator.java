/*
 * Declarator node that wraps either a simple or an array declarator together with a type id, and
 * takes its identifier from the wrapped node.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTDeclarator extends ASTNode {

    private int      _typeId;
    private ASTNode  _declarator;
    
    public ASTDeclarator(IDLParser parser) {
        super(parser, NODE_DECLARATOR);
    }

    /**
     * The wrapped node must already have its identifier, since it is copied here, and a null
     * declarator throws.
     */
    public void setDeclarator(ASTNode declarator, int typeId){
        _typeId = typeId;
        _declarator = declarator;
        setIdentifier(_declarator.getIdentifier());
    }

    public ASTNode getDeclarator(){
        return _declarator;
    }

    public int getTypeId() {
        return _typeId;
    }

    /**
     * The cast is unchecked; call isArray first, or a non-array declarator throws
     * ClassCastException.
     */
    public ASTArray getArray(){
        return (ASTArray)_declarator;
    }

    public boolean isArray(){
        return _declarator instanceof ASTArray;
    }

}
