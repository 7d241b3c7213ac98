package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.ParseException;
import com.syrorio.jbroker.tools.idl2java.parser.Token;

public class SemanticException extends ParseException
{
    private Token _token;

    public SemanticException(String s)
    {
        this(s, null);
    }

    public SemanticException(String s, Token t)
    {
        super(s);
        _token = t;
    }

    /**
     * Adds the token's begin position, e.g. ", at line 12, column 5", and nothing when no token
     * was given.
     */
    public String getMessage()
    {
        return super.getMessage() + lineInfo();
    }

    private String lineInfo()
    {
        return ((_token == null) ? ""
                : ", at line " + _token.beginLine + ", column " + _token.beginColumn);
    }
}
