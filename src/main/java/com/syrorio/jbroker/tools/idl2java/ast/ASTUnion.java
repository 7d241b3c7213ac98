package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

/**
 * A union is a scope, so member names go through addSymbol and clash like any other names declared
 * in one scope.
 */
public class ASTUnion extends ASTScope
{
    private ASTType _switchType;
    private ASTUnionMember[] _unionMembers;
    private int _numCases = 0; 	// counts the number of cases in the entire union 
    private boolean _hasDefaultCase = false;
    private ASTCase[] _allCases;

    public ASTUnion(IDLParser p)
    {
        super(p, NODE_UNION);
    }

    public ASTType getSwitchType()
    {
        return _switchType;
    }

    public ASTUnionMember[] getUnionMembers()
    {
        return _unionMembers;
    }

    public int getNumberOfCases()
    {
        return _numCases;
    }

    public ASTCase[] getAllCases()
    {
        return _allCases;
    }

    public boolean hasDefaultCase()
    {
        return _hasDefaultCase;
    }

    /**
     * Validates the union once its switch type and members are parsed. Each check throws on the
     * first violation, so later checks can rely on earlier ones: at most one default, unique
     * names, a valid switch type.
     */
    public void initialize(ASTType switchType, ASTUnionMember[] unionMembers)
        throws ParseException
    {
        _switchType = switchType;
        _unionMembers = unionMembers;
        // resolve a typedef'd switch type to its underlying type, through every typedef level
        while (_switchType.getTypeId() == ASTType.TYPEDEF)
            _switchType = _switchType.getTypedef().getType();
        // count the number of cases in the union
        for (int i = 0; i < _unionMembers.length; i++)
        {
            ASTCase[] theCases = _unionMembers[i].getCases();
            // Counts every label, default included. For example, members labelled {1, 2} and
            // {default} give 3. The total must be known before _allCases is sized.
            _numCases += (theCases.length); 
        }

        // check if there are multiple occurrences of the default case
        int count = 0;
        for (int i = 0; i < _unionMembers.length; i++)
        {
            ASTCase[] theCases = _unionMembers[i].getCases();
            for (int j = 0; j < theCases.length; j++)
            {
                if (theCases[j].isDefault())
                    count++;
            }
        }
        if (count > 0)
            _hasDefaultCase = true;
        // _hasDefaultCase is already set when this throws.
        if (count > 1)
        {
            throw new SemanticException(
                "union has multiple default labels",
                _ident.getToken());
        }

        // make sure the names of the elements are unique
        for (int i = 0; i < _unionMembers.length; i++)
        {
            // Only the first declarator of each member is registered. addSymbol hands back the
            // earlier node when the name already exists in this scope.
            ASTDeclarator decl = _unionMembers[i].getElement().getDeclarators()[0];
            ASTNode prevDecl = addSymbol(decl);
            if (prevDecl != null)
                throw new SemanticException(
                    "attempt to redefine \"" + decl.getName() + "\"",
                    decl.getIdentifier().getToken());
        }

        // put all the cases in an array for easier access
        _allCases = new ASTCase[_numCases];
        // index ends equal to _numCases because the same getCases arrays are walked again.
        int index = 0; 
        for (int i = 0; i < _unionMembers.length; i++)
        {
            ASTCase[] theCases = _unionMembers[i].getCases();
            for (int j = 0; j < theCases.length; j++)
            {
                _allCases[index++] = theCases[j];
            }
        }

        // is the switch type valid
        if (!_switchType.isValidSwitchType())
            throw new SemanticException("union has invalid " +
                "switch type", _ident.getToken());

        // check for duplicate case labels
        for (int i = 0; i < _allCases.length; i++)
        {
            if (!_allCases[i].isDefault())
            {
                ASTLiteral literal1 = _allCases[i].getCaseValue();
                // Pairwise check over all later labels. Labels are compared by their source image
                // text.
                for (int j = i + 1; j < _allCases.length; j++)
                {
                    if (!_allCases[j].isDefault())
                    {
                        ASTLiteral literal2 = _allCases[j].getCaseValue();
                        if (literal1.getImage().equals(
                            literal2.getImage()))
                        {
                            // for duplicate enum labels we do not print the label token
                            // since it can only occur at one place in the switch statement
                            // and the parser object still points there ...
                            throw new SemanticException("union has duplicate case label",  
                                _switchType.isEnumType() ? _ident.getToken() : literal2.getToken()); 
                        }
                    }
                }
            }
        }

        // check if the case labels correspond to the switch type
        for (int i = 0; i < _allCases.length; i++)
        {
            if (!_allCases[i].isDefault())
            {
                ASTLiteral literal = _allCases[i].getCaseValue();
                boolean error = false;
                if (_switchType.isIntegerType() &&
                    literal.getTypeId() != ASTType.LONG)
                {
                    error = true;
                }
                if (_switchType.isCharType() &&
                    literal.getTypeId() != ASTType.CHAR)
                {
                    error = true;
                }
                if (_switchType.isBooleanType() &&
                    literal.getTypeId() != ASTType.BOOLEAN)
                {
                    error = true;
                }
                // The label must belong to the very enum node of the switch type, compared by
                // identity, not merely share a name.
                if (_switchType.isEnumType())
                {
                    if (!(literal instanceof ASTEnumLabel))
                    {
                        error = true;
                    }
                    else
                    {
                        // Is the enum label defined within the enum type?
                        ASTEnumLabel enumLabel = (ASTEnumLabel) literal;
                        if (enumLabel.getEnum() !=
                            _switchType.getConstructedType())
                        {
                            error = true;
                        }
                    }
                }
                if (error) 
                    throw new SemanticException("label does not correspond to the union switch type",
                                                literal.getToken());
            }
        }

        // check if there are enough values in the case label domain so that
        // a value can be assigned to the default case label
        if (_hasDefaultCase)
        {
            // The number of values the switch type can take. The default label needs one value
            // left over. With _numCases including the default, boolean TRUE, FALSE, default gives
            // 3 > 2 and fails. An enum of 3 labels used fully plus default gives 4 > 3. Integer
            // switch types never fail, since the count is _numCases + 1.
            int labelValues = 0;
            if (_switchType.isIntegerType())
                labelValues = _numCases + 1;
            if (_switchType.isBooleanType())
                labelValues = 2;
            if (_switchType.isEnumType())
            {
                ASTEnum enumType = (ASTEnum) _switchType.getConstructedType();
                ASTIdentifier[] labels = enumType.getEnumLabels();
                labelValues = labels.length;
            }
            if (_switchType.isCharType())
                labelValues = _switchType.getTypeId() == ASTType.WCHAR ? 65536 : 256;

            if (_numCases > labelValues)
                throw new SemanticException(
                    "no value could be assigned to the union default label",
                    _ident.getToken());
        }
    }
}
