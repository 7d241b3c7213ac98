/*
 * Union case label node: initialize stores the label literal, and a null literal marks the default
 * branch, which is what isDefault tests.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTCase extends ASTNode {
   
    private ASTLiteral _literal;

    public ASTCase(IDLParser parser) {
        super(parser, NODE_CASE);
    }

    public void initialize(ASTLiteral literal) {
        _literal = literal;
    }

    public boolean isDefault() {
        return _literal == null;
    }

    public ASTLiteral getCaseValue() {
        return _literal;
    }

}
