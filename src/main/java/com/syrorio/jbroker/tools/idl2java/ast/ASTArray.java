/*
 * Array declarator node: it takes its name and one size per dimension from initialize, which must
 * run before either accessor, because _sizes starts null.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTArray extends ASTNode {

    private int[] _sizes;

    public ASTArray(IDLParser parser) {
        super(parser, NODE_ARRAY);
    }

    public void initialize(ASTIdentifier name, int[] sizes) {
        setIdentifier(name);
        _sizes = sizes;
    }

    public int numberOfDimensions(){
        return _sizes.length;
    }

    public int[]getDimensionSizes(){
        return _sizes;
    }

}
