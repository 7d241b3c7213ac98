package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTConstant extends ASTNode {

    private ASTType     _type;
    private ASTLiteral  _literal;

    public ASTConstant(IDLParser parser) {
        super(parser, 4);
    }

    public ASTType getLiteralType() {
        return _type;
    }

    public ASTLiteral getLiteral() {
        return _literal;
    }

    /**
     * Checks that the literal's type id fits the declared type. float (11) and double (12) both
     * accept only literal id 12. Ids 3 and 5 through 10 accept only the integer literal id 7. Any
     * other declared id is rejected.
     */
    public void initialize(ASTIdentifier name, ASTType type, ASTLiteral literal) throws ParseException {

        setIdentifier(name);
        _type = type;
        _literal = literal;

        // a typedef is resolved to the type it names, through every typedef level
        while(_type.getTypeId() == 23){
            _type = _type.getTypedef().getType();
        }

        // Enum labels are themselves ASTLiteral nodes, so they are caught here before the type
        // switch.
        if(literal instanceof ASTEnumLabel){
            throw new SemanticException("enum labels cannot be used as literals", name.getToken());
        }

        // the literal's type id has to match the declared type
        switch(_type.getTypeId()){
            case 1:
                if(_literal.getTypeId() != 1){
                    throw new SemanticException("bad value for char literal", _literal.getToken());
                }
                break;

            case 2:
                if(_literal.getTypeId() != 2){
                    throw new SemanticException("bad value for wchar literal", _literal.getToken());
                }
                break;
                
            case 4:
                if(_literal.getTypeId() != 4){
                    throw new SemanticException("bad value for boolean literal", _literal.getToken());
                }
                break;
                
            case 17:
                if(_literal.getTypeId() != 17){
                    throw new SemanticException("bad value for fixed literal", _literal.getToken());
                }
                break;

            case 11:
            case 12:
                if(_literal.getTypeId() != 12){
                    throw new SemanticException("bad value for " + (_type.getTypeId() == 11 ? "float" : "double") + " literal", _literal.getToken());
                }
                break;

            case 15:
                if(_literal.getTypeId() != 15){
                    throw new SemanticException("bad value for string literal", _literal.getToken());
                }
                break;

            case 16:
                if(_literal.getTypeId() != 16){
                    throw new SemanticException("bad value for wstring literal", _literal.getToken());
                }
                break;

            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if(_literal.getTypeId() != 7){
                    throw new SemanticException("bad value for integer literal", _literal.getToken());
                }
                break;

            default : throw new SemanticException("unknown type literals");
        }
    }

}
