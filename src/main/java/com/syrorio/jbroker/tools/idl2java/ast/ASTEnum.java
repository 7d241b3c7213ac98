/*
 * Enum type node that keeps its label identifiers in declaration order and registers each one as
 * an ASTEnumLabel in the builder's current scope.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTEnum extends ASTNode {

    private ASTIdentifier[] _enums;
    
    public ASTEnum(IDLParser parser) {
        super(parser, NODE_ENUM);
    }

    public void initialize(ASTIdentifier[] enums) throws ParseException {
        _enums = enums;
        // each label becomes a member of the enclosing scope
        ASTScope scope = _parser.getBuilder().currentScope();
        for(int i=0; i<_enums.length; ++i){
            ASTEnumLabel label = new ASTEnumLabel(_parser);
            label.initialize(this, _enums[i], i);
            scope.addMember(label);
        }
    }

    public ASTIdentifier[] getEnumLabels(){
        return _enums;
    }

}
