/*
 * Holds one branch of an IDL union, meaning the case labels that select it and the struct member
 * it carries. It records whether any label is default. ASTUnion.initialize reads getCases and
 * getElement after initialize has set them.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;

public class ASTUnionMember extends ASTNode
{
    private ASTCase[] _cases;
    private ASTStructMember _element;
    private boolean _hasDefault;

    public ASTUnionMember(IDLParser p)
    {
        super(p, NODE_UNIONMEMBER);
    }

    public ASTCase[] getCases()
    {
        return _cases;
    }

    public ASTStructMember getElement()
    {
        return _element;
    }

    public void initialize(ASTCase[] cases, ASTStructMember element)
    {
        _cases = cases;
        _element = element;
        for (int i = 0; i < _cases.length; i++)
            if (_cases[i].isDefault())
            {
                _hasDefault = true;
            }
    }

    public boolean hasDefaultCase()
    {
        return _hasDefault;
    }
}
