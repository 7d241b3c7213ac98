/*
 * Literal node for one enum label that links back to its enum; ASTEnum registers these nodes in
 * the enclosing scope.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTEnumLabel extends ASTLiteral {

    private ASTEnum _enum;
    
    public ASTEnumLabel(IDLParser parser) {
        super(parser, NODE_ENUMLABEL);
    }

    public void initialize(ASTEnum enumType, ASTIdentifier ident, long value) throws ParseException {
        _enum = enumType;
        setIdentifier(ident);
        // The token comes from the identifier set just above, so errors about this literal point
        // at the label's source position.
        _token = _ident.getToken();
    }

    public ASTEnum getEnum() {
        return _enum;
    }

    /**
     * Two labels are equal only when they are the same object, so same-named labels from different
     * enums differ.
     */
    public boolean equals(Object obj){
        boolean r = false;
        if(obj instanceof ASTEnumLabel){
            r = this == obj;
        }
        return r;
    }

}
