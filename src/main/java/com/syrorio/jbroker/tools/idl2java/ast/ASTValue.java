package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

import java.util.Vector;

/**
 * Valuetype scope. State members, operations and factory operations are turned into arrays at
 * endScope for code generation.
 */
public class ASTValue extends ASTScope
{
    private ASTValue[] _inherits;
    private ASTValue _concreteParent;
    private ASTInterface[] _supports;
    private ASTOperation[] _operations;
    private ASTOperation[] _factoryOps;
    private boolean _forward = false;
    private boolean _abstract = false;
    private boolean _custom = false;
    private boolean _truncatable = false;
    private ASTType _boxType;
    /**
     * Starts empty so getStateMembers and computeIsStateful never see null, even before endScope.
     */
    private ASTStateMember[] _stateMembers = new ASTStateMember[0];
    private Vector _stateMembersVec = new Vector(10);
    private boolean _isStateful;

    private final static boolean _debug = false;
     
    public ASTValue(IDLParser p)
    {
        super(p, NODE_VALUE);
    }

    public void setBoxType(ASTType boxType)
    {
        _boxType = boxType;
    }

    /**
     * Order matters: _stateMembers must be filled before computeIsStateful reads its length, and
     * super.endScope runs last.
     */
    public void endScope()
        throws ParseException
    {
        // we have to create an array of state members
        // since that is what the code generation phase expects
        _stateMembers = new ASTStateMember[_stateMembersVec.size()];
        for (int i = 0; i < _stateMembersVec.size(); i++)
            _stateMembers[i] = (ASTStateMember) _stateMembersVec.elementAt(i);

        // we also need to get an array of operations 
        // since that is what the code generation phases expects
        _operations = collectOperations();

        // we also need to get an array of factory operations
        // since that is what the code generation phases expects
        _factoryOps = collectFactoryOperations();

        // does the valuetype have *any* state at all (including its inherited state)
        _isStateful = computeIsStateful();

        super.endScope();
    }

    private ASTOperation[] collectFactoryOperations()
    {
        Vector ops = new Vector();
        Vector members = getMembers();
        for (int i = 0; i < members.size(); i++)
        {
            ASTNode node = (ASTNode) members.elementAt(i);
            if (node instanceof ASTOperation &&
                ((ASTOperation) node).isFactory())
            {
                ops.addElement(node);
            }
        }
        // a factory operation always returns this valuetype
        ASTType operationType = new ASTType(_parser, NODE_VALUE);
        operationType.setValue(this);

        // convert the vector to an array for easier access 
        ASTOperation[] operations = new ASTOperation[ops.size()]; 
        for (int i = 0; i < operations.length; i++)
        {
            operations[i] = (ASTOperation) ops.elementAt(i);
            operations[i].setReturnType(operationType);
        }
        return operations;
    }


    private ASTOperation[] collectOperations()
    {
        Vector ops = new Vector();
        Vector members = getMembers();
        for (int i = 0; i < members.size(); i++)
        {
            ASTNode node = (ASTNode) members.elementAt(i);
            // Factory operations are excluded here and end up only in _factoryOps.
            if (node instanceof ASTOperation &&
                !((ASTOperation) node).isFactory())
            {
                ops.addElement(node);
            }
            if (node instanceof ASTAttribute)
            {
                // Attribute accessors are interleaved with plain operations in member order.
                ASTOperation[] operations = ((ASTAttribute) node).getOperations();
                for (int j = 0; j < operations.length; j++)
                    ops.addElement(operations[j]);
            }
        }
        // convert the vector to an array for easier access 
        ASTOperation[] operations = new ASTOperation[ops.size()]; 
        for (int i = 0; i < operations.length; i++)
            operations[i] = (ASTOperation) ops.elementAt(i);
        return operations;
    }

    public void addStateMember(ASTStateMember stateMember)
    {
        _stateMembersVec.addElement(stateMember);
    }

    public ASTOperation[] getOperations()
    {
        return _operations;
    }

    public boolean hasFactoryMethods()
    {
        // False before endScope, because _factoryOps is null until then.
        return (_factoryOps != null && _factoryOps.length > 0) ? true : false;
    }

    public ASTOperation[] getFactoryOperations()
    {
        return _factoryOps;
    }

    public ASTValue getConcreteInheritedValue()
    {
        return _concreteParent;
    }

    public ASTValue[] getInheritedValueTypes()
    {
        return _inherits;
    }

    public ASTInterface[] getSupportedInterfaces()
    {
        return _supports;
    }

    public ASTStateMember[] getStateMembers()
    {
        return _stateMembers;
    }

    public void setForwardDecl(boolean forward)
    {
        _forward = forward;
    }

    public ASTType getBoxType()
    {
        return _boxType;
    }

    public boolean isBoxed()
    {
        return _boxType != null;
    }

    public boolean isForwardDecl()
    {
        return _forward;
    }

    public void setAbstract(boolean isAbstract)
    {
        _abstract = isAbstract;
    }

    public boolean isAbstract()
    {
        return _abstract;
    }

    public boolean isConcrete()
    {
        return !_abstract;
    }

    public void setCustom(boolean custom)
    {
        _custom = custom;
    }

    public boolean isCustom()
    {
        return _custom;
    }

    public void setTrucatable(boolean truncatable)
        throws ParseException
    {
        _truncatable = truncatable;
    }
    
    /**
     * Reads the flag each inherited valuetype cached in its own endScope. An inherited type whose
     * endScope has not run reports false.
     */
    private boolean computeIsStateful()
    {
        // does the valuetype have *any* state at all (including its inherited state)
        if (_stateMembers.length > 0)
            return true;
        if (_inherits != null)
        {
            for (int i = 0; i < _inherits.length; i++)
                if (_inherits[i].isStateful())
                    return true;
        }
        return false;
    }

    public boolean isStateful()
    {
        return _isStateful;
    }

    public boolean isTruncatable()
    {
        return _truncatable;
    }

    public void setInherits(Vector valueTypes)
        throws ParseException
    {
        ASTScopedName[] names = new ASTScopedName[valueTypes.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = (ASTScopedName) valueTypes.elementAt(i);

        setInherits(names);
    }

    /**
     * Reads the abstract, custom and truncatable flags, so those setters must run first. Each name
     * must resolve to a complete, non-boxed ASTValue, otherwise it throws.
     */
    public void setInherits(ASTScopedName[] valueTypes)
        throws ParseException
    {
        _inherits = new ASTValue[valueTypes.length];

        for (int i = 0; i < _inherits.length; i++)
        {
            // is the name resolvable?
            ASTNode node = valueTypes[i].resolvedNode();
            if (!(node instanceof ASTValue) ||
                ((ASTValue) node).isBoxed())
            {
                throw new SemanticException(
                    "\"" + valueTypes[i].getName() +
                    "\" is not a valuetype",
                    valueTypes[i].getNameComponents()[0].getToken());
            }
            ASTValue valueType = (ASTValue) node;
            if (valueType.isForwardDecl())
            {
                throw new SemanticException(
                    "inherited valuetype \"" +
                    valueType.getName() +
                    "\" is not complete",
                    valueTypes[i].getNameComponents()[0].getToken());
            }
            _inherits[i] = valueType;
        }

        // is this a concrete valuetype?
        if (isConcrete())
        {
            // take a look at the first inherited value type
            if (_inherits.length > 0)
                _concreteParent = _inherits[0];

            if (_concreteParent != null)
            {
                // is the first inherit list element concrete ?
                if (_concreteParent.isConcrete())
                {
                    // there may not be any other concrete valuetypes
                    for (int i = 1; i < _inherits.length; i++)
                    {
                        if (_inherits[i].isConcrete())
                        {
                            throw new SemanticException(
                                "multiple concrete valuetypes inherited",
                                valueTypes[i].getNameComponents()[0].getToken());
                        }
                    }
                }
                else
                {
                    // If the first entry is abstract there is no concrete parent, and no entry at
                    // all may be concrete.
                    _concreteParent = null;
                    // no inherited value type may be concrete
                    for (int i = 0; i < _inherits.length; i++)
                    {
                        if (_inherits[i].isConcrete())
                        {
                            throw new SemanticException(
                                "concrete valuetype \"" +
                                _inherits[i].getName() +
                                "\" must be the first valuetype on the " +
                                "inheritance list",
                                valueTypes[i].getNameComponents()[0].getToken());
                        }
                    }
                }
            }
        }

        // if this valuetype is declared abstract, then all inherited
        // valuetypes must be abstract
        if (isAbstract())
        {
            for (int i = 0; i < _inherits.length; i++)
            {
                if (!_inherits[i].isAbstract())
                {
                    throw new SemanticException(
                        "abstract valuetype \"" + getName() + "\" inherits from a " +
                        "concrete valuetype \"" + _inherits[i].getName() + "\"",
                        valueTypes[i].getNameComponents()[0].getToken());
                }
            }
        }
        if (isCustom() && isTruncatable())
        {
            throw new SemanticException(
                "custom valuetype \"" + getName() + "\" can not be marked truncatable",
                getIdentifier().getToken());
        }
        /*
         * A non custom type inheriting from a custom type is not allowed.
         */ 
        if (!isCustom() &&                  // we are declaring a non-custom valuetype
            (_concreteParent != null &&     // we are inheriting from another valuetype(not an interface)
             _concreteParent.isCustom()))   // and the valuetype we are inheriting from is a custom valuetype 
        {
            // The concrete parent is always valueTypes[0], so the error points at the first
            // inherited name.
            throw new SemanticException("non-custom valuetype \"" + getName() +
                "\" can not inherited from custom type \"" + _concreteParent.getName() + "\"",
                valueTypes[0].getNameComponents()[0].getToken());
        }

        // if we are declaring a truncatable valuetype, then
        // the valuetype we are truncating to must be a the concrete parent
        if (isTruncatable())
        {
            if (_concreteParent == null)
            {
                throw new SemanticException("can not truncate to abstract valuetype " + 
                    "\"" + _inherits[0].getName() + "\"",
                    valueTypes[0].getNameComponents()[0].getToken());
            }
            if (_concreteParent.isCustom())
            {
                throw new SemanticException(
                    "can not truncate to custom valuetype \"" +_concreteParent.getName() + "\"",
                    valueTypes[0].getNameComponents()[0].getToken());
            }
        }
    }

    public void setSupports(Vector interfaces)
        throws ParseException
    {
        ASTScopedName[] names = new ASTScopedName[interfaces.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = (ASTScopedName) interfaces.elementAt(i);

        setSupports(names);
    }

    /**
     * Each name must resolve to a complete ASTInterface. Abstract interfaces are unlimited, but
     * only one non-abstract interface is allowed. The count is checked per entry, so the error
     * points at the second non-abstract one.
     */
    public void setSupports(ASTScopedName[] interfaces)
        throws ParseException
    {
        _supports = new ASTInterface[interfaces.length];
        int count = 0;

        for (int i = 0; i < _supports.length; i++)
        {
            // is the name resolvable?
            ASTNode node = interfaces[i].resolvedNode();
            if (!(node instanceof ASTInterface))
            {
                throw new SemanticException(
                    "\"" + interfaces[i].getName() +
                    "\" is not an interface",
                    interfaces[i].getNameComponents()[0].getToken());
            }
            ASTInterface inter = (ASTInterface) node;
            if (!inter.isAbstract())
                count++;

            if (count > 1)
            {
                throw new SemanticException(
                    "more than one (non-abstract) interface" +
                    " supported by the value type \"" +
                    this.getName() + "\"",
                    interfaces[i].getNameComponents()[0].getToken());
            }
            if (inter.isForwardDecl())
            {
                throw new SemanticException(
                    "inherited interface \"" +
                    inter.getName() +
                    "\" is not complete",
                    interfaces[i].getNameComponents()[0].getToken());
            }
            _supports[i] = inter;
        }
    }

    /*
     * For valuetypes we overwrite resolveIdentifier in order to resolve names in the valuetype
     * itself, those inherited via the inheritance list and those declared in the list of supported
     * interfaces.
     */
    public ASTNode resolveIdentifier(ASTIdentifier ident)
    {
        // look into our own scope
        ASTNode node = getMember(ident.getName());

        // look into the scopes of the value types inherited via inheritance
        if (node == null && _inherits != null)
        {
            for (int i = 0; i < _inherits.length; i++)
            {
                node = _inherits[i].resolveIdentifier(ident);
                if (node != null)
                    break;
            }
        }

        // look into the scope of the supported interfaces
        if (node == null && _supports != null)
        {
            for (int i = 0; i < _supports.length; i++)
            {
                node = _supports[i].resolveIdentifier(ident);
                if (node != null)
                    break;
            }
        }
        return node;
    }
}
