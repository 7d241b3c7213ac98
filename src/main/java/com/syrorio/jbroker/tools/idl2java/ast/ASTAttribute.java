/*
 * Attribute node that holds its type and read-only flag and turns itself into the operations a
 * caller invokes: a getter and, unless the attribute is read-only, a setter.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;

public class ASTAttribute extends ASTNode {

    private ASTType       _type;
    private boolean       _readOnly;
    private ASTOperation[]_operations;

    public ASTAttribute(IDLParser parser) {
        super(parser, NODE_ATTRIBUTE);
    }

    public void initialize(ASTType type, ASTIdentifier name, boolean readOnly) throws ParseException {
        setIdentifier(name);
        _type = type;
        _readOnly = readOnly;
    }

    public ASTType getType() { 
        return _type;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    // builds the accessor operations: a getter, plus a setter unless read-only
    public ASTOperation[] getOperations(){
        
        // Built once and cached, so the parent and formal comment are copied at the first call;
        // set them on the attribute before that.
        if(_operations == null){

            try{
                _operations = new ASTOperation[_readOnly ? 1 : 2];

                _operations[0] = new ASTOperation(_parser);
                _operations[0].initialize(_ident, false, _type, null, null, null);
                // The wire name is the attribute name with a prefix, so attribute speed gives
                // _get_speed and _set_speed; the getter has no parameters and returns the
                // attribute type.
                _operations[0].setWireName("_get_" + _ident.getName());
                _operations[0].setParent(getParent());
                _operations[0].setFormalComment(getFormalComment());

                if(!_readOnly){
                    _operations[1] = new ASTOperation(_parser);
                    ASTParam param = new ASTParam(_parser);
                    param.initialize(_ident, ASTParam.MODE_IN, _type);
                    // The setter has a null return type and takes one in parameter that reuses the
                    // attribute's identifier and type.
                    _operations[1].initialize(_ident, false, null, new ASTParam[]{param}, null, null);
                    _operations[1].setWireName("_set_" + _ident.getName());
                    _operations[1].setParent(getParent());
                    _operations[1].setFormalComment(getFormalComment());
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        return _operations;
    }

}
