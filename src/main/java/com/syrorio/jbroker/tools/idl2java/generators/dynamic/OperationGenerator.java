/*
 * Emits Java source text for one IDL operation into the generated files of a CORBA
 * dynamic-invocation (DII/DSI) mapping. The constructor caches the operation's return type,
 * parameters, exceptions, contexts and names from the AST node. generate writes the method
 * declaration into the interface's Operations file. The other entry points print into a Formatter
 * the caller supplies: a client stub method, a server skeleton body, or a tie method that forwards
 * to a delegate. generateSignature and generateParamsAndExceptions are the shared pieces, and the
 * stub, skeleton and tie all use the same parameter order and context-argument rule.
 */
package com.syrorio.jbroker.tools.idl2java.generators.dynamic;

import com.syrorio.jbroker.tools.idl2java.ast.ASTExcept;
import com.syrorio.jbroker.tools.idl2java.ast.ASTInterface;
import com.syrorio.jbroker.tools.idl2java.ast.ASTLiteral;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTOperation;
import com.syrorio.jbroker.tools.idl2java.ast.ASTParam;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

/**
 * Each instance serves one operation node. All fields are filled once in the constructor and only
 * read afterwards, so every generated fragment sees the same names and types.
 */
public class OperationGenerator extends NodeGenerator  {

    protected ASTOperation _op;
    protected ASTInterface _intf;
    protected ASTType      _retType;
    protected ASTParam[]   _params;
    protected ASTExcept[]  _excepts;
    protected boolean      _oneWay;
    /**
     * Java spelling of the return type, used in signatures; a null _retType is the void case
     * elsewhere in this class.
     */
    protected String       _typeStr;
    protected String       _methodName;
    protected String       _wireName;
    /**
     * When non-null, every generated signature and call gains a trailing org.omg.CORBA.Context
     * argument, and the stub also registers these literals as the request's context names.
     */
    protected ASTLiteral[] _contexts;
    /**
     * Read only by isIgnoreReadAttribute, which can suppress generation of "_get_" attribute
     * readers.
     */
    protected boolean      _ignoreGet;
    
    public OperationGenerator(ASTNode node) {
        super(node);
        
        // The node must be an ASTOperation, otherwise this cast throws ClassCastException.
        _op         = (ASTOperation) _node;
        _intf       = _op.getInterface();
        _retType    = _op.getReturnType();
        _params     = _op.getParameters();
        _excepts    = _op.getExceptions();
        _oneWay     = _op.isOneWay();
        _typeStr    = Util.toJavaType(_retType);
        // The Java method name is taken from the inherited _typeName, while _wireName is the
        // operation name sent in requests.
        _methodName = _typeName;
        _wireName   = _op.getWireName();
        _contexts   = _op.getContexts();
        _ignoreGet  = false;
    }

    public void generate(Environment env) {
        // A suppressed attribute read produces no declaration at all.
        if (isIgnoreReadAttribute()) {
            return;
        }
        
        // The target is named after the parent interface, with "Operations" appended unless the
        // interface is abstract. For example, interface Foo goes to FooOperations and abstract
        // interface Foo goes to Foo.
        String fileName = Util.getInterfaceName((ASTInterface)_node.getParent());
        if (!_intf.isAbstract()) {
            fileName += "Operations";
        }
        
        // declare methods in the Operations interface
        Formatter out = new Formatter(env.getStreamFactory().getStream(fileName, false));
        // The declaration is a signature followed by ";", a formal comment above it and a blank
        // line after. It is flushed so that several operations can append to the same file in
        // turn.
        out.startBlock();
        Util.writeFormalComment(out, _node);
        generateSignature(out);
        out.println(";");
        out.endBlock();
        out.println();
        out.flush();
    }
    
    /**
     * Whether this operation is an attribute read (_get_) that should be skipped.
     */
    protected boolean isIgnoreReadAttribute() {
        
        // Both conditions must hold, so with _ignoreGet false every operation, attribute getters
        // included, is generated.
        return _ignoreGet && _wireName.startsWith("_get_");
    }
    
    public void generateSignature(Formatter out) {
        generateSignature(out, false);
    }

    /**
     * Prints modifiers, return type, name and "(". The parameter list, the closing ")" and any
     * throws clause come from generateParamsAndExceptions, so callers append only ";" or a body.
     */
    public void generateSignature(Formatter out, boolean isAbstract) {
        out.print("public " + ((isAbstract) ? "abstract " : "") + 
            _typeStr + " " + _methodName);
        out.print("(");
        generateParamsAndExceptions(out);
    }
    
    public String getMethodName()
    {
        return _methodName;
    }
    
    /**
     * For params a (in) and b (out) with contexts present, this prints "<inType> a, <holder> b,
     * org.omg.CORBA.Context _context)". Names pass through mapJavaKeyword so that IDL names that
     * are Java keywords still compile.
     */
    public void generateParamsAndExceptions(Formatter out) {
        if (_params != null) { // if there are parameters
            for (int i = 0; i < _params.length; i++) {
                ASTType paramType = _params[i].getParameterType();
                // out and inout both pass a holder
                switch (_params[i].getMode()) {
                    case ASTParam.MODE_IN:
                        out.print(Util.toJavaType(paramType));
                        break;
                    case ASTParam.MODE_OUT:
                        out.print(Util.generateHolderName(paramType));
                        break;
                    case ASTParam.MODE_INOUT:
                        out.print(Util.generateHolderName(paramType));
                        break;
                }
                out.print(" " + Util.mapJavaKeyword(_params[i].getName()));
                // The separator is printed after every parameter except the last, so there is no
                // trailing comma.
                out.print(i == _params.length - 1 ? "" : ", ");
            }
        }
		if (_contexts != null) {
            // The comma before the context argument is needed only when a parameter was printed
            // first; with no parameters the context becomes the sole argument.
            if ( _params != null && _params.length > 0) {
                out.print(", ");                
            }
            out.print("org.omg.CORBA.Context _context");
        }
        out.print(")");
        // The throws clause is written between startBlock and endBlock, on its own line after the
        // ")".
        out.startBlock();
        // if there are exceptions
        if (_excepts != null) {
            out.println();
            out.print("throws ");
            for (int i = 0; i < _excepts.length; i++) {
                out.print(Util.getFullName(_excepts[i])+(i==_excepts.length-1?"":", "));
            }
        }
        out.endBlock();
    }    
    
    /**
     * The stub body is the optional local fast path followed by the remote DII path. The local
     * path returns directly when it succeeds, otherwise control falls through to the request code.
     */
    public void generateStubMethod(Formatter out, Environment env, String servantClassName) {
        if (isIgnoreReadAttribute()) return;
        
        generateSignature(out);
        out.println();
        out.println("{");
        out.startBlock();
        
        // The local shortcut is emitted unless the "nolocal" command-line parameter is present.
        if (env.getCLParms().get("nolocal") == null) {
            generateLocalStubBody(out, servantClassName);
        }
        
        generateStubBody(out);
        
        out.endBlock();
        out.println("}");
    }

    protected void generateLocalStubBody(Formatter out, String servantClassName) {
        // The generated label names the following if statement, so the generated "break
        // _local_stub" skips the rest of the local branch and continues with the remote request
        // code.
        out.println("_local_stub:\n");
        out.println("if (_get_delegate().is_local(this)) {");
        out.startBlock();
        out.println();
        out.println("// get the Servant Object");
        out.println("org.omg.CORBA.portable.ServantObject _servObj =");
        out.startBlock();
        // _servant_preinvoke gets the wire name and the servant's class. A null result makes the
        // generated code fall back to the remote path.
        out.println("_servant_preinvoke(\"" + _wireName + "\", " + 
                       servantClassName + ".class);");
        out.endBlock();
        out.println("if (_servObj == null) break _local_stub;");
        out.println();
        out.println("try {");
        out.startBlock();
        out.println();
        out.println("// invoke on the servant");
        // Non-void operations return the servant's result straight from inside the try, and void
        // ones get an explicit "return;" afterwards. Either way the remote code below is not
        // reached, and the finally block still runs _servant_postinvoke.
        if (_retType != null) 
        {
            out.print("return ");
        }
        out.print("((" + servantClassName + ") _servObj.servant)." + 
			_methodName + "("); 
        if (_params != null) 
        {
            for (int i = 0; i < _params.length; i++) 
            {
                out.print(Util.mapJavaKeyword(_params[i].getName()) + 
                    (i == _params.length - 1 ? "" : ", "));
            }
        }
		// The caller's _context argument is forwarded to the servant in the same position as in
		// the signature.
		if (_contexts != null) {
            if ( _params != null && _params.length > 0) {
                out.print(", ");                
            }
            out.print("_context");
        }
        out.println(");");
        if (_retType == null) 
        {
            out.println("return;");
        }
        out.println();
        out.endBlock();
        out.println("} finally {");
        out.startBlock();
        out.println("_servant_postinvoke(_servObj);");
        out.endBlock();
        out.println("}");
        out.endBlock();
        out.println("}");
        out.println();
    }

    /**
     * Generates the remote path in order: create the request, declare the return typecode, add
     * arguments, register exceptions and contexts, invoke, translate errors, copy outs back, then
     * return. The out copy-back relies on the Any objects added before the invocation.
     */
    protected void generateStubBody(Formatter out) {
        boolean hasOuts = false;
        
        out.println("// get the request object");
        out.println("org.omg.CORBA.Request _req = _request(\"" + _wireName + "\");");
        
        if (_retType != null) {
            out.println();
            out.println("// set up the return type");
            out.println("_req.set_return_type(" + Util.getTypeCode(_retType) + ");");
        }
        
        // Each argument gets a local Any named "$" plus the parameter name, so it cannot clash
        // with the parameter itself. These Anys are kept for reading out and inout values after
        // the call.
        if (_params != null && _params.length > 0) {
            out.println();
            out.println("// set up the parameters in the request");
            for (int i = 0; i < _params.length; i++) {
                ASTType paramType = _params[i].getParameterType();
                String pName = Util.mapJavaKeyword(_params[i].getName());
                out.print("org.omg.CORBA.Any $" + pName + " = _req.");
                switch (_params[i].getMode()) {
                    case ASTParam.MODE_IN:
                        out.println("add_in_arg();");
                        out.println(Util.generateInsertAnyString(paramType, 
                            "$" + pName, pName));
                        break;
                    // An out argument carries no value in, so only its typecode is set so that the
                    // reply can be decoded into it.
                    case ASTParam.MODE_OUT:
                        hasOuts = true;
                        out.println("add_out_arg();");
                        out.println("$" + pName + ".type(" + 
                           Util.getTypeCode(paramType) + ");");
                        break;
                    case ASTParam.MODE_INOUT:
                        hasOuts = true;
                        out.println("add_inout_arg();");
                        // Inout values are taken from the holder's value field, not from the
                        // holder object.
                        out.println(Util.generateInsertAnyString(paramType, 
                            "$" + pName, pName + ".value"));
                        break;
                    default:
                        break;
                }
            }
        }

        if (_excepts != null) {
            out.println();
            out.println("// set up the exceptions in the request");
            for (int i = 0; i < _excepts.length; i++) {
                // The exception typecodes are registered so that the runtime can recognize the
                // declared user exceptions in the reply.
                out.println("_req.exceptions().add(" +
                    Util.getFullName(_excepts[i]) + "Helper.type());");
            }
        }

        if (_contexts != null) {
            out.println();
            out.println("// set up request context and the context list"); 
            out.println("_req.ctx(_context);");
                        
            for (int i = 0; i < _contexts.length; i++)
            {
                out.println("_req.contexts().add(" + _contexts[i].getImage() + ");");
            }
        }
        

        out.println();
        out.println("// do the invocation");
        // Oneway operations use send_oneway and all others use invoke; the exception check below
        // is generated in both cases.
        out.println("_req." + (_oneWay ? "send_oneway" : "invoke") + "();");
        out.println();
        out.println("// process any exceptions");
        out.println("java.lang.Exception _ex = _req.env().exception();");
        out.println("if (_ex != null) {");
        out.startBlock();
        // User exceptions are reported as UnknownUserException wrapping an Any. Each declared
        // exception's Helper typecode is compared with it, and the first match is extracted and
        // rethrown as the typed exception.
        if (_excepts != null) {
            out.println("// check for user exception");
            out.println("if (_ex instanceof org.omg.CORBA.UnknownUserException) {");
            out.startBlock();
            out.println("org.omg.CORBA.UnknownUserException _userEx = ");
            out.startBlock();
            out.println("(org.omg.CORBA.UnknownUserException) _ex;");
            out.endBlock();
            for (int i = 0; i < _excepts.length; i++) {
                out.println();
                String eName = Util.getFullName(_excepts[i]);
                out.println("if (_userEx.except.type().equals(" + 
                    eName + "Helper.type())) {");
                out.startBlock();
                out.println("throw " + eName + "Helper.extract(_userEx.except);");
                out.endBlock();
                out.println("}");
            }
            out.endBlock();
            out.println("}");
            out.println();
        }
        out.println("// must be system exception");
        // If no user exception matched, or none are declared, the error is rethrown as a
        // SystemException.
        out.println("throw (org.omg.CORBA.SystemException) _ex;");
        out.endBlock();
        out.println("}");
        // hasOuts was set in the argument loop, so _params is non-null whenever this loop runs.
        if (hasOuts) {
            out.println();
            out.println("// get the out parameters");
            for (int i = 0; i < _params.length; i++) {
                ASTType paramType = _params[i].getParameterType();
                String pName = Util.mapJavaKeyword(_params[i].getName());
                switch (_params[i].getMode()) {
                    case ASTParam.MODE_OUT:
                    case ASTParam.MODE_INOUT:
                        out.println(Util.generateExtractAnyString(paramType,
                            "$" + pName, pName + ".value"));
                        break;
                    default:
                        break;
                }
            }
        }
        if (_retType != null) {
            out.println();
            out.println("// return the result");
            // The result is extracted from the request's return value into a local _result of the
            // Java return type.
            out.println(Util.toJavaType(_retType) + " " +
                Util.generateExtractAnyString(_retType, "_req.return_value()",
                "_result"));
            out.println("return _result;");
        }
    }

    /**
     * Builds a dynamic skeleton body around a server request named _req. Typed Anys are declared
     * in an NVList, _req.arguments fills them, values are extracted, the method is called on this,
     * then outs, the result or a user exception are written back.
     */
    public void generateSkelCode(Formatter out) {
        boolean hasOuts = false;
        
        if (isIgnoreReadAttribute()) return;
        
        out.println("// create an NVList");
        // The list starts with size hint 0 and grows with each add_value.
        out.println("org.omg.CORBA.NVList _params = _orb().create_list(0);");
        out.println();
        if (_params != null && _params.length > 0) 
        {
            out.println("// set up the typecodes in the NVList");
            for (int i = 0; i < _params.length; i++) 
            {
                ASTType paramType = _params[i].getParameterType();
                String pName = Util.mapJavaKeyword(_params[i].getName());
                out.println("org.omg.CORBA.Any $" + pName + " = _orb().create_any();");
                out.println("$" + pName + ".type(" + Util.getTypeCode(paramType) + ");");
                // The NVList entry uses the raw IDL parameter name, while the Java variable uses
                // the keyword-mapped name.
                out.print("_params.add_value(\"" + _params[i].getName() + "\", "
					+ "$" + pName + ", " + "org.omg.CORBA.");
                switch (_params[i].getMode()) 
                {
                    case ASTParam.MODE_IN:
                        out.print("ARG_IN");
                        break;
                    case ASTParam.MODE_OUT:
                        hasOuts = true;
                        out.print("ARG_OUT");
                        break;
                    case ASTParam.MODE_INOUT:
                        hasOuts = true;
                        out.print("ARG_INOUT");
                        break;
                }
                out.println(".value);");
            }
            out.println();
        }
        out.println("// set the NVList in the server request");
        // This call must come after every Any has its typecode, because the request decodes the
        // incoming arguments into those typed values.
        out.println("_req.arguments(_params);");
        if (_params != null && _params.length > 0) {
            out.println();
            out.println("// extract the in and inout parameters");
            for (int i = 0; i < _params.length; i++) {
                ASTType paramType = _params[i].getParameterType();
                String pName = Util.mapJavaKeyword(_params[i].getName());
                String pType = Util.toJavaType(paramType);
                String hName = Util.generateHolderName(paramType);
                // Out parameters get an empty holder, and inout holders are filled from the
                // decoded Any before the call.
                switch (_params[i].getMode()) {
                    case ASTParam.MODE_IN:
                        out.println(pType+" "+Util.generateExtractAnyString(
                           paramType, "$" + pName, pName));
                        break;
                    case ASTParam.MODE_OUT:
                        out.println(hName + " " + pName + " = new " + hName + "();");
                        break;
                    case ASTParam.MODE_INOUT:
                        out.println(hName + " " + pName + " = new " + hName + "();");
                        out.println(Util.generateExtractAnyString(paramType, "$" +
                            pName, pName + ".value"));
                        break;
                    default:
                        break;
                }
            }
        }
        out.println();
        out.println("// invoke the method");
        if (_retType != null)
        {
            // _result is declared before the try block so it is still in scope after the catch
            // clauses. Each catch returns, so _result is assigned wherever it is read.
            out.println(Util.toJavaType(_retType) + " _result;");
        }
        if (_excepts != null) 
        {
            out.println("try {");
            out.startBlock();
        }
        if (_retType != null) 
        {
            out.print("_result = ");
        }
        // The arguments match the signature: parameters in order, then the request's context when
        // contexts are declared.
        out.print("this." + _methodName + "(");
        if (_params != null) 
        {
            for (int i = 0; i < _params.length; i++) 
            {
                out.print(Util.mapJavaKeyword(_params[i].getName()) + 
                    (i == _params.length - 1 ? "" : ", "));
            }
        }
		if (_contexts != null) {
            if ( _params != null && _params.length > 0) {
                out.print(", ");                
            }
            out.print("_req.ctx()");
        }
		
        out.println(");");
        if (_excepts != null) 
        {
            // The try block is closed here. Each catch line begins with "}" to close the previous
            // block, and the final "}" closes the last catch.
            out.endBlock();
        }
        if (_excepts != null) 
        {
            for (int i = 0; i < _excepts.length; i++) 
            {
                String eName = Util.getFullName(_excepts[i]);
                out.println("} catch (" + eName + " ex) {");
                out.startBlock();
                out.println("org.omg.CORBA.Any _except = _orb().create_any();");
                // A caught user exception is packed into an Any and reported through
                // set_exception. The early return skips the out and result handling.
                out.println(eName + "Helper.insert(_except, ex);");
                out.println("_req.set_exception(_except);");
                out.println("return;");
                out.endBlock();
            }
            out.println("}");
        }
        // Out and inout values are copied back from the holders into the same Anys that sit in the
        // NVList.
        if (hasOuts) {
            out.println();
            out.println("// set the outs and the inouts");
            for (int i = 0; i < _params.length; i++) {
                ASTType paramType = _params[i].getParameterType();
                String pName = Util.mapJavaKeyword(_params[i].getName());
                switch (_params[i].getMode()) {
                    case ASTParam.MODE_OUT:
                    case ASTParam.MODE_INOUT:
                        out.println(Util.generateInsertAnyString(paramType,
                            "$" + pName, pName + ".value"));
                        break;
                    default:
                        break;
                }
            }
        }
        if (_retType != null) {
            out.println();
            out.println("// set the result in the server request");
            out.println("org.omg.CORBA.Any __result = _orb().create_any();");
            // The Java result is inserted into a new Any and handed to the request as the reply
            // value.
            out.println(Util.generateInsertAnyString(_retType,"__result","_result"));
            out.println("_req.set_result(__result);");
        }
    }
	
	/**
	 * Prints only the call expression and ";". Callers supply any receiver and "return" prefix,
	 * and the argument order matches generateSignature.
	 */
	public void generateMethodCall(Formatter out) {
	    out.print(_methodName + "(");
		if (_params != null) {
			for (int i = 0; i < _params.length; i++) {
				out.print(Util.mapJavaKeyword(_params[i].getName()));
				if (i != _params.length - 1) {
					out.print(", ");
				}
			}
		}
		if (_contexts != null) {
            if ( _params != null && _params.length > 0) {
                out.print(", ");                
            }
            out.print("_context");
        }
		out.println(");");		
	}
		
	/**
	 * A tie method has the operation's own signature and forwards the call to _delegate. It
	 * returns the delegate's result unless the operation is void.
	 */
	protected void generateTieMethod(Formatter out, Environment env){
	    
	    if (isIgnoreReadAttribute()) return;
		
	    generateSignature(out);
		out.println();
		out.println("{");
        out.startBlock();
		if (_retType != null) {
		    out.print("return ");
	    }                  
		out.print("_delegate.");  
		generateMethodCall(out);
		out.endBlock();
		out.println("}");
	}
}
