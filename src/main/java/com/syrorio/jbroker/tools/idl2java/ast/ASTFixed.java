/*
 * Fixed-point type node that holds its digit count and scale and validates them when they are set.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTFixed extends ASTType {

    private int _digits;
    private int _scale;
    
    public ASTFixed(IDLParser parser) {
        super(parser, NODE_FIXED);
        // The FIXED type id matches the fixed literal id that ASTConstant requires.
        setTypeId(FIXED);
    }

    /**
     * Accepts at most 31 digits and a scale no greater than the digits: fixed<5,2> passes, while
     * fixed<32,0> and fixed<3,4> fail. The values are stored before the checks, and errors point
     * at the parser's current token.
     */
    public void setDigitsAndScale(int digits, int scale) throws ParseException {
        _digits = digits;
        _scale = scale;
        if(_digits > 31){
            throw new SemanticException("malformed fixed type: greater than 31 significant digits", _parser.token);
        }
        if(_scale > _digits){
            throw new SemanticException("malformed fixed type: scale is greater than the number of digits", _parser.token);
        }
    }

    public int getDigits(){
        return _digits;
    }

    public int getScale(){
        return _scale;
    }
}
