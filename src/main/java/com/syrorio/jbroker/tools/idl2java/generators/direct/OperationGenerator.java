/*
 * Writes the Java source for one IDL operation twice: once as the stub body that marshals
 * arguments, sends the request and unmarshals the reply, and once as the skeleton case body that
 * InterfaceGenerator places in its dispatch switch. Both sides walk _params in declaration order.
 * Ins and inouts are written by the stub and read by the skeleton, and then the result followed by
 * out and inout values travel back, so the two methods must stay in step. The stream type and cast
 * fields are spliced verbatim into the stub's declarations and calls.
 */
package com.syrorio.jbroker.tools.idl2java.generators.direct;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTParam;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

/**
 * A production for generating the representation of an IDL operation
 * when using the Direct Compilation generation style.
 *
 */
public class OperationGenerator extends com.syrorio.jbroker.tools.idl2java.generators.dynamic.OperationGenerator
{   
    /**
     * Fully qualified names of the portable and CORBA_2_3 stream classes, available as values for
     * _isType and _osType.
     */
    static final String _is22 = "org.omg.CORBA.portable.InputStream";
    static final String _is23 = "org.omg.CORBA_2_3.portable.InputStream";
    static final String _os22 = "org.omg.CORBA.portable.OutputStream";
    static final String _os23 = "org.omg.CORBA_2_3.portable.OutputStream";

    protected String _isType = _is22;
    protected String _osType = _os22;
    /**
     * These casts are prefixed verbatim to the _request, _invoke and getInputStream calls. Empty
     * means no cast; a non-empty value must be a whole cast including its trailing space, such as
     * "(T) ".
     */
    protected String _osCast = "";
    protected String _isCast = "";

    /**
     * Constructor.
     */
    public OperationGenerator(ASTNode node)
    {
        super(node);
    }

    /**
     * Generates the method body on the stub.
     */
    protected void generateStubBody(Formatter formatter)
    {        
        // Set when any parameter is out or inout, so the second unmarshalling loop is emitted only
        // when it has work.
        boolean hasInOuts = false;

        // declare the input stream
        formatter.println(_isType + " _is = null;");
        formatter.println();
        
        // Two nested try blocks are emitted. The inner one catches ApplicationException and
        // RemarshalException. The outer one only adds the finally that releases the reply, which
        // is why _is is declared before both and starts null.
        formatter.println("try {");
        formatter.startBlock();
        
        formatter.println("try {");
        formatter.startBlock();
        
        formatter.println("// create a request");
        formatter.println(_osType + " _os =");
        formatter.startBlock();
        // The second _request argument says whether a response is expected, printed as a literal:
        // a oneway operation yields false.
        formatter.println(_osCast + "_request(\"" + _wireName + "\", " + 
                          !_oneWay + ");");
        formatter.endBlock();
        
        // generate marshalling code
        boolean insHeaderWritten = false;
        // Outs are skipped when writing. The header appears before the first non-out parameter, so
        // an operation whose parameters are all outs gets none.
        if (_params != null && _params.length > 0)
        {
            for (int i = 0; i < _params.length; i++)
            {       
                ASTType type = _params[i].getParameterType();
                String name = Util.mapJavaKeyword(_params[i].getName());
                
                if (_params[i].getMode() != ASTParam.MODE_OUT && 
                    insHeaderWritten == false)
                {
                    formatter.println();
                    formatter.println("// marshal the ins and inouts");
                    insHeaderWritten = true;
                }
                
                switch (_params[i].getMode())
                {
                    case ASTParam.MODE_IN:
                        Util.generateWriteCall(formatter, type, name);
                        break;
                        
                    case ASTParam.MODE_OUT:
                        hasInOuts = true;
                        break;
                        
                    // Inout arguments arrive as holders, so their value field is what gets
                    // written.
                    case ASTParam.MODE_INOUT:
                        hasInOuts = true;
                        Util.generateWriteCall(formatter, type, name + ".value");
                        break;
                        
                    default:
                        break;
                }
            }
        }
        
        // generate marshalling code for contexts
        if (_contexts != null)
        {
            // Each context name image is added to a ContextList, and the caller's _context is
            // written after all parameters. The skeleton reads it back at the same point.
            formatter.println();
            formatter.println("// marshal the context list");
            formatter.println("org.omg.CORBA.ContextList _ctxList = ");
            formatter.startBlock();
            formatter.println("_os.orb().create_context_list();");
            formatter.endBlock();
      
            for (int i = 0; i < _contexts.length; i++)
            {
                formatter.println("_ctxList.add(" + _contexts[i].getImage() + ");");
            }
            formatter.println("_os.write_Context(_context, _ctxList);");
        }
        
        formatter.println();
        formatter.println("// do the invocation");
        // Per the portable API, a user exception surfaces here as ApplicationException and a
        // request to resend as RemarshalException; both are caught below.
        formatter.println("_is = " + _isCast + "_invoke(_os);");
        
        // generate unmarshalling code to read the result
        if (_retType != null)
        {
            formatter.println();
            formatter.println("// unmarshal the result");
            // The type is printed without a newline, so whatever generateReadCall emits for
            // _result follows on the same line.
            formatter.print(Util.toJavaType(_retType) + " ");
            Util.generateReadCall(formatter, _retType, "_result");
        }    
        
        // generate unmarshalling code for inouts and outs
        if (hasInOuts)
        {
            formatter.println();
            formatter.println("// unmarshal the inouts and outs");
            // Outs and inouts are read after the result, in declaration order, matching the order
            // in which the skeleton writes them.
            for (int i = 0; i < _params.length; i++)
            {       
                ASTType type = _params[i].getParameterType();
                String name = Util.mapJavaKeyword(_params[i].getName());
                
                switch (_params[i].getMode())
                {
                    case ASTParam.MODE_OUT:
                    case ASTParam.MODE_INOUT:
                        Util.generateReadCall(formatter, type, name + ".value");
                        break;
                          
                    default:
                        break;
                }
            }
        }
        
        // generate code to return the result
        if (_retType != null)
        {
            formatter.println();
            formatter.println("// return the result");
            formatter.println("return _result;");
            formatter.println();
        }
        
        formatter.endBlock();
        formatter.println("} catch (org.omg.CORBA.portable.ApplicationException _ex) {");
        formatter.startBlock();
        
        // generate code to get the exception ID
        formatter.println();
        formatter.println("// read the exception id");        
        // _is is reassigned to the exception's stream, so the finally releases that stream
        // instead.
        formatter.println("_is = " + _isCast + "_ex.getInputStream();");
        formatter.println("String _id = _ex.getId();");
        
        // generate code for the IDs of any Exceptions
        if (_excepts != null)
        {
            formatter.println();
            formatter.println("// check for user exception");
            
            for (int i = 0; i < _excepts.length; i++)
            {
                // If getFullName gives a.B, the generated test is a.BHelper.id() and the throw
                // reads with a.BHelper.read(_is).
                String helper = Util.getFullName(_excepts[i]) + "Helper";
                    
                formatter.println("if (_id.equals(" + helper + ".id())) { ");
                formatter.startBlock();
                
                formatter.println("throw " + helper + ".read(_is);");
                
                formatter.endBlock();
                formatter.println("}");
                
                if (i != (_excepts.length - 1)) formatter.println();
            }
            
        }
        
        formatter.println();
        formatter.println("// no matching exception found");
        // An id matching no declared exception, or any id when none are declared, ends in UNKNOWN
        // carrying that id.
        formatter.println("throw new org.omg.CORBA.UNKNOWN(_id);");
        formatter.println();
        
        formatter.endBlock();
        formatter.println("} catch (org.omg.CORBA.portable.RemarshalException _rex) {");
        formatter.startBlock();
        
        // generate recall code
        if (_retType != null) formatter.print("return ");
        // On RemarshalException the generated method calls itself again with the same arguments,
        // appending _context when contexts are used, and returns the result when there is one.
        formatter.print(_methodName + "(");
        if (_params != null)
        {
            for (int i = 0; i < _params.length; i++)
            {
                formatter.print(Util.mapJavaKeyword(_params[i].getName()) + 
                    ((i == (_params.length - 1)) ? "" : ", "));
            }
        }
        
        // call with context version if using contexts
        if (_contexts != null)
        {
            if (_params != null && _params.length > 0) formatter.print(", ");
            formatter.print("_context");
        }
        
        formatter.println(");");
        
        formatter.endBlock();
        formatter.println("}");
        
        formatter.endBlock(); // end outer try
        formatter.println("} finally {");
        formatter.startBlock();
        
        // _releaseReply gets whatever _is holds at that point, which is null if no reply or
        // exception stream was obtained.
        formatter.println("_releaseReply(_is);"); // release the reply
        
        formatter.endBlock();
        formatter.println("}");
    }

    /**
     * Generates the method for calling the implementation on the skeleton.
     */
    public void generateSkelCode(Formatter formatter)
    {
        boolean hasInOuts = false;
        
        // When isIgnoreReadAttribute reports true, nothing is written, leaving the dispatch case
        // with only its braces and break.
        if ( isIgnoreReadAttribute() )
            return;

        // generate unmarshalling code for ins and inouts
        boolean insHeaderWritten = false;
        if (_params != null && _params.length > 0)
        {
            for (int i = 0; i < _params.length; i++)
            {       
                ASTType type = _params[i].getParameterType();
                String name = Util.mapJavaKeyword(_params[i].getName());
                String holder = Util.generateHolderName(type);   
                
                if (_params[i].getMode() != ASTParam.MODE_OUT && 
                    insHeaderWritten == false)
                {
                    formatter.println();
                    formatter.println("// unmarshal the ins and inouts");
                    insHeaderWritten = true;
                }
                
                switch (_params[i].getMode())
                {
                    case ASTParam.MODE_IN:
                        // In values become locals read straight from _is, in the order the stub
                        // wrote them.
                        formatter.println(Util.toJavaType(type) + " " + name + ";");
                        Util.generateReadCall(formatter, type, name);
                        break;
                        
                    case ASTParam.MODE_OUT:
                        hasInOuts = true;
                        // Outs get an empty holder for the implementation to fill. Inouts are also
                        // filled from _is first.
                        formatter.println(holder + " " + name + " = new " + holder + "();");
                        break;
                        
                    case ASTParam.MODE_INOUT:
                        hasInOuts = true;
                        formatter.println(holder + " " + name + " = new " + holder + "();");
                        Util.generateReadCall(formatter, type, name + ".value");
                        break;   
                        
                    default:
                        break;
                }
            }
        }
        
        // invoke the method
        formatter.println();
        // The call and the reply marshalling sit inside a try only when exceptions are declared.
        if (_excepts != null)
        {
            formatter.println("try {");
            formatter.startBlock();
        }
        formatter.println("// invoke the method");
        if (_retType != null) formatter.print(Util.toJavaType(_retType) + " _result = ");
        // Holders are passed as they are for outs and inouts. The context, when present, is read
        // from _is after all parameters.
        formatter.print("this." + _methodName + "(");
        if (_params != null)
        {
            for (int i = 0; i < _params.length; i++)
            {
                formatter.print(Util.mapJavaKeyword(_params[i].getName()) + 
                    ((i == (_params.length - 1)) ? "" : ", "));
            }
        }
        
        // call with context version if using contexts
        if (_contexts != null)
        {
            if (_params != null && _params.length > 0) formatter.print(", ");
            formatter.print("_is.read_Context()");
        }
        
        formatter.println(");");
        
        // Oneway operations write no reply, so this case leaves _os null.
        if (!_oneWay)
        {
            // marshall the results
            formatter.println();
            formatter.println("// create the output stream");
            formatter.println("_os = _rh.createReply();");
                
            // generate marshalling code for the result
            if (_retType != null)
            {
                formatter.println();
                formatter.println("// marshal the result");
                // The result is written before out and inout values, matching the stub's read
                // order.
                Util.generateWriteCall(formatter, _retType, "_result");
            }
            
            // generate marshall code for inout and outs
            if (hasInOuts)
            {
                formatter.println();
                formatter.println("// marshal the inouts and outs");
                for (int i = 0; i < _params.length; i++)
                {       
                    ASTType type = _params[i].getParameterType();
                    String name = Util.mapJavaKeyword(_params[i].getName());
                    String holder = Util.generateHolderName(type);   
                
                    switch (_params[i].getMode())
                    {
                        case ASTParam.MODE_OUT:
                        case ASTParam.MODE_INOUT:
                            Util.generateWriteCall(formatter, type, name + ".value");
                            break;
                            
                        default:
                            break;
                    }
                }
                
                formatter.println();
            }
        }
 
        if (_excepts != null)
        {
            // This closes the try body. Each catch switches to an exception reply and writes the
            // exception with its Helper.
            formatter.endBlock();
            
            // generate try-catch blocks for the exceptions
            for (int i = 0; i < _excepts.length; i++)
            {
                String exName = Util.getFullName(_excepts[i]);
                
                formatter.println("} catch (" + exName + " _ex) {");
                formatter.startBlock();
                
                // marshall the exception
                formatter.println("_os = _rh.createExceptionReply();");
                formatter.println(exName + "Helper.write(_os, _ex);");
                
                formatter.endBlock();
            }
            
            // The final brace closes the last catch.
            formatter.println("}");
        }      
    }
}
