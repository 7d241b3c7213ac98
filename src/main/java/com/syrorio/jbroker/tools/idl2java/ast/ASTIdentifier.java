/*
 * Identifier node that records its token and name. It strips one leading underscore, and otherwise
 * rejects any name that matches an IDL keyword in any letter case. The keyword list is indexed at
 * class load by lower-cased spelling, so lookups ignore case and can still report the keyword's
 * proper spelling.
 */
package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;
import com.syrorio.jbroker.tools.idl2java.parser.Token;

import java.util.Hashtable;

public class ASTIdentifier extends ASTNode {
    
    /**
     * Source token of the identifier; ASTEnumLabel reuses it for its error position.
     */
    Token _token;
    public ASTIdentifier(IDLParser parser) {
        super(parser, NODE_IDENTIFIER);
    }

    public void initialize(Token name) throws ParseException {
        _token = name;
        _name = _token.image;
        // a leading underscore escapes the identifier from keyword checks
        if(_name.startsWith("_")){
            // Only the first underscore is removed: _module becomes module and is accepted, while
            // __x becomes _x.
            _name = _name.substring(1);
        } else {
            // The proper spelling is looked up for the message, so the name Module is rejected as
            // colliding with module, and truE as colliding with TRUE.
            String kw = getIDLKeyword(_name);
            if(isIDLKeyword(_name, true)){
                throw new SemanticException("identifier \"" + _name + "\" collides with the IDL keyword \"" + kw + "\"", _token);
            }
        }
        // The node registers itself as its own identifier.
        setIdentifier(this);
    }

    public Token getToken(){
        return _token;
    }

    private static final String[] _idlKeywords = {
        "abstract",
        "any",
        "attribute",
        "boolean",
        "case",
        "char",
        "const",
        "context",
        "custom",
        "default",
        "double",
        "enum",
        "exception",
        "factory",
        "FALSE",
        "fixed",
        "float",
        "in",
        "inout",
        "interface",
        "local",
        "long",
        "module",
        "Object",
        "octet",
        "oneway",
        "out",
        "private",
        "public",
        "raises",
        "readonly",
        "sequence",
        "short",
        "string",
        "struct",
        "supports",
        "switch",
        "TRUE",
        "truncatable",
        "typedef",
        "union",
        "unsigned",
        "ValueBase",
        "valuetype",
        "void",
        "wchar",
        "wstring"
    };

    // keyed by the lower-case keyword, mapped to its proper spelling
    private static final Hashtable _idlKeywordMap = new Hashtable();
    static{
        for(int i=0; i<_idlKeywords.length; i++){
            _idlKeywordMap.put(_idlKeywords[i].toLowerCase(), _idlKeywords[i]);
        }
    }

    /**
     * Returns the keyword's listed spelling for a word in any case, or null when the word is not a
     * keyword.
     */
    public static final String getIDLKeyword(String word) {
        return (String)_idlKeywordMap.get(word.toLowerCase());
    }

    /**
     * With ignoreCase false the word is matched as given against lower-case keys, so only
     * all-lower-case keywords match, and Object or TRUE then returns false.
     */
    public static final boolean isIDLKeyword(String word, boolean ignoreCase) {
        if(ignoreCase){
            word = word.toLowerCase();
        }
        return _idlKeywordMap.get(word) != null;
    }
}
