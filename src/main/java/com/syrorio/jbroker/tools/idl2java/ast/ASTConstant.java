/*
 * Constant declaration node. initialize stores the name, the declared type and the literal,
 * resolves the type through typedefs, and throws a SemanticException when the literal's type id
 * does not fit. Because the stored type is the resolved one, getLiteralType never returns a
 * TYPEDEF.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTConstant extends ASTNode {

    private ASTType     _type;
    private ASTLiteral  _literal;

    public ASTConstant(IDLParser parser) {
        super(parser, NODE_CONSTANT);
    }

    public ASTType getLiteralType() {
        return _type;
    }

    public ASTLiteral getLiteral() {
        return _literal;
    }

    /**
     * Checks that the literal's type id fits the declared type. FLOAT and DOUBLE both accept only a
     * DOUBLE literal. OCTET and the integer types accept only a LONG literal. Any other declared
     * type is rejected.
     */
    public void initialize(ASTIdentifier name, ASTType type, ASTLiteral literal) throws ParseException {

        setIdentifier(name);
        _type = type;
        _literal = literal;

        // a typedef is resolved to the type it names, through every typedef level
        while(_type.getTypeId() == ASTType.TYPEDEF){
            // For example, typedef short A; typedef A B; const B x = 1 steps from B to A to SHORT,
            // and 1, whose literal id is LONG, then passes the integer case.
            _type = _type.getTypedef().getType();
        }

        // Enum labels are literal nodes too, so they are rejected here by class before the type-id
        // switch; this error points at the constant's name, not at the label.
        if(literal instanceof ASTEnumLabel){
            throw new SemanticException("enum labels cannot be used as literals", name.getToken());
        }

        // the literal's type id has to match the declared type
        switch(_type.getTypeId()){
            case ASTType.CHAR:
                if(_literal.getTypeId() != ASTType.CHAR){
                    throw new SemanticException("bad value for char literal", _literal.getToken());
                }
                break;

            case ASTType.WCHAR:
                if(_literal.getTypeId() != ASTType.WCHAR){
                    throw new SemanticException("bad value for wchar literal", _literal.getToken());
                }
                break;
                
            case ASTType.BOOLEAN:
                if(_literal.getTypeId() != ASTType.BOOLEAN){
                    throw new SemanticException("bad value for boolean literal", _literal.getToken());
                }
                break;
                
            case ASTType.FIXED:
                if(_literal.getTypeId() != ASTType.FIXED){
                    throw new SemanticException("bad value for fixed literal", _literal.getToken());
                }
                break;

            // Both floating types take a literal with type id DOUBLE; the message names whichever
            // of float or double was declared.
            case ASTType.FLOAT:
            case ASTType.DOUBLE:
                if(_literal.getTypeId() != ASTType.DOUBLE){
                    throw new SemanticException("bad value for " + (_type.getTypeId() == ASTType.FLOAT ? "float" : "double") + " literal", _literal.getToken());
                }
                break;

            case ASTType.STRING:
                if(_literal.getTypeId() != ASTType.STRING){
                    throw new SemanticException("bad value for string literal", _literal.getToken());
                }
                break;

            case ASTType.WSTRING:
                if(_literal.getTypeId() != ASTType.WSTRING){
                    throw new SemanticException("bad value for wstring literal", _literal.getToken());
                }
                break;

            // Octet and every integer width accept the one LONG literal id; only the type id is
            // compared here.
            case ASTType.OCTET:
            case ASTType.SHORT:
            case ASTType.USHORT:
            case ASTType.LONG:
            case ASTType.ULONG:
            case ASTType.LONG_LONG:
            case ASTType.ULONG_LONG:
                if(_literal.getTypeId() != ASTType.LONG){
                    throw new SemanticException("bad value for integer literal", _literal.getToken());
                }
                break;

            // Any other type id is rejected, and this error carries no source token.
            default : throw new SemanticException("unknown type literals");
        }
    }

}
