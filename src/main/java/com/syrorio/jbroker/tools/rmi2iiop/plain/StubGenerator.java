/*
 * Writes the Java source of an RMI-IIOP stub class that extends javax.rmi.CORBA.Stub and
 * implements the class's direct remote interfaces. setClass must run first, since it computes the
 * interfaces, unique methods, stub name and file name that generate uses. generate opens the
 * output file and writes the header, imports and class declaration; generateBody then writes the
 * repository id array and one method per unique remote method through generateMethod and
 * generateMethodBody, which a subclass may override. Each file written is added to the shared
 * files vector, which also stops the same stub being written twice.
 */
package com.syrorio.jbroker.tools.rmi2iiop.plain;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.util.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates Stub classes.
 */
public class StubGenerator implements com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator {
    protected Class _class;
    protected Class[] _interfaces;
    protected Class[] _directs;
    /**
     * Unique remote methods across all remote interfaces; also the set against which
     * Util.getMangledName resolves each operation name.
     */
    protected Method[] _methods;
    protected String _stubName;
    protected String _fileName;
    protected boolean _copyOnLocal;
    
    public void setClass(Class value) {
	_class = value;
	_interfaces = Util.getAllRemoteInterfaces(_class);
	_stubName = Util.getStubNamePrefix(_class) + "_Stub";
	_fileName = Util.fileName(_stubName);
	_methods = Util.getUniqueMethods(_interfaces);
	_directs = Util.getDirectRemoteInterfaces(_class);
    }
    
    
    /**
     * Generates the code.
     * @hidden
     */
    public boolean generate(Hashtable props, Vector files) {
	
	// Set here rather than in setClass because it depends on the properties; LocalStubGenerator
	// reads it while generating method bodies.
	_copyOnLocal = props.get("localnocopy") == null;
	
	boolean success = true;
	
	try {
	    File stubFile = Util.getFile((File) props.get("destDir"), _stubName);
	    // A stub file already listed in files is skipped and counted as success.
	    if (files.contains(stubFile))
		return true;
	    
	    if (props.get("verbose") != null)
		System.out.println("creating: " + stubFile.getPath());
	    
	    FileOutputStream out = new FileOutputStream(stubFile);
	    Formatter fmt = new Formatter("    ", out);
	    
	    Util.generateHeader(fmt, _stubName);
	    Util.generateImports(fmt, _class, _interfaces);
	    
	    String extendsClause = "extends javax.rmi.CORBA.Stub ";
	    
	    fmt.println("public class " + _fileName + " " + extendsClause);
	    fmt.startBlock();
	    // The implements keyword is written only when something follows it, and
	    // TransactionalObject gets a leading comma only after direct interfaces; e.g. direct
	    // interfaces A and B on a transactional class give implements A, B,
	    // org.omg.CosTransactions.TransactionalObject.
	    if (_directs.length > 0 || Util.isTransactional(_class))
		fmt.print("implements ");
	    for (int i = 0; i < _directs.length; i++)
		fmt.print(_directs[i].getName() + (i == _directs.length - 1 ?
						   "" : ", "));
	    if (Util.isTransactional(_class)) {
		if (_directs.length > 0)
		    fmt.print(", ");
		fmt.print("org.omg.CosTransactions.TransactionalObject");
	    }
	    fmt.println();
	    fmt.endBlock();
	    fmt.println("{");
	    
	    generateBody(fmt);
	    fmt.println("}");
	    fmt.flush();
	    out.close();
	    
	    files.addElement(stubFile);
	} catch (Exception e) {
	    // Any failure is printed and reported as false, and the stub file is then not added to
	    // files.
	    e.printStackTrace();
	    success = false;
	}
	
	return success;
    }
    
    
    void generateBody(Formatter fmt) {
	fmt.startBlock();
	fmt.println("private static final String[] __ids = {");
	fmt.startBlock();
	
	// The ids are written one per line, comma-separated except after the last, into the array that
	// the generated _ids method returns.
	String[] ids = Util.getRepositoryIds(_class, _interfaces);
	for (int i = 0; i < ids.length; i++)
	    fmt.println(ids[i] + (i == ids.length - 1 ? "" : ","));
	
	fmt.endBlock();
	fmt.println("};");
	fmt.println();
	
	fmt.println("public String[] _ids() { return __ids; }");
	fmt.println();
	
	for (int i = 0; i < _methods.length; i++) {
	    generateMethod(_methods[i], fmt);
	    fmt.println();
	}
	
	fmt.endBlock();
    }
    
    
    void generateMethod(Method m, Formatter fmt) {
	Class resultType = m.getReturnType();
	fmt.print("public " + Util.javaType(resultType) + " ");
	fmt.print(m.getName() + "(");
	
	Class[] parms = m.getParameterTypes();
	for (int i = 0; i < parms.length; i++) {
	    fmt.print(Util.javaType(parms[i]) + " _arg" + i);
	    if (i != parms.length - 1)
		fmt.print(", ");
	}
	fmt.println(") ");
	
	Class[] exceptions = m.getExceptionTypes();
	
	fmt.startBlock();
	fmt.print("throws ");
	for (int i = 0; i < exceptions.length; i++) {
	    fmt.print(Util.javaType(exceptions[i]));
	    if (i != exceptions.length - 1)
		fmt.print(", ");
	}
	fmt.println();
	fmt.endBlock();
	fmt.println("{");
	
	fmt.startBlock();
	generateMethodBody(m, fmt);
	fmt.endBlock();
	
	fmt.println("}");
    }
    
    
    protected void generateMethodBody(Method m, Formatter fmt) {
	Class resultType = m.getReturnType();
	Class[] parms = m.getParameterTypes();
	Class[] exceptions = m.getExceptionTypes();
	
	fmt.println("org.omg.CORBA_2_3.portable.InputStream in = null;");
	fmt.println();
	fmt.println("try {");
	fmt.startBlock();
	
	fmt.println("try {");
	fmt.startBlock();
	
	// A reply is always requested, so every generated call is two-way.
	String isReplyExpected = "true";
	
	fmt.println("// create an output stream");
	fmt.println("org.omg.CORBA_2_3.portable.OutputStream out = ");
	fmt.startBlock();
	fmt.println("(org.omg.CORBA_2_3.portable.OutputStream) ");
	fmt.println(" _request(\"" + Util.getMangledName(m, _methods) + "\", " +
		    isReplyExpected + ");");
	fmt.endBlock();
	
	if (parms.length > 0) {
	    fmt.println();
	    fmt.println("// marshal the parameters");
	}
	// Parameters are marshalled in declaration order under the names _arg0, _arg1 and so on,
	// matching the signature written by generateMethod.
	for (int i = 0; i < parms.length; i++)
	    Util.generateStubParm(parms[i], i, fmt);
	
	fmt.println();
	fmt.println("// do the invocation");
	fmt.println(
		    "in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(out);");
	
	Util.generateStubReturn(m.getReturnType(), fmt);
	fmt.println();
	
	fmt.endBlock();
	fmt.println("} catch (" +
		    "org.omg.CORBA.portable.ApplicationException ex) {");
	fmt.startBlock();
	
	generateAppExceptions(exceptions, fmt);
	
	fmt.endBlock();
	fmt.println();
	// On RemarshalException the generated method calls itself with the same arguments, which
	// repeats the whole request.
	fmt.println("} catch (" +
		    "org.omg.CORBA.portable.RemarshalException rex) {");
	fmt.startBlock();
	
	if (resultType != void.class)
	    fmt.print("return ");
	fmt.print(m.getName() + "(");
	for (int i = 0; i < parms.length; i++) {
	    fmt.print("_arg" + i);
	    if (i != parms.length - 1)
		fmt.print(", ");
	}
	fmt.println(");");
	
	fmt.endBlock();
	fmt.println();
	fmt.println("} finally {");
	fmt.startBlock();
	
	// The reply stream is released on every exit of the inner try, whether normal return,
	// application exception or retry; in is still null if the request failed before _invoke
	// returned.
	fmt.println("_releaseReply(in);");
	fmt.endBlock();
	fmt.println("}");
	
	fmt.endBlock();
	fmt.println();
	// The outer try turns any CORBA system exception from the request, the retry or the release
	// into an RMI exception through mapSystemException.
	fmt.println("} catch (org.omg.CORBA.SystemException ex) {");
	fmt.startBlock();
	fmt.println("throw " + "javax.rmi.CORBA.Util." +
		    "mapSystemException(ex);");
	fmt.endBlock();
	fmt.println("}");
    }
    
    
    /**
     * Writes the body of the ApplicationException handler: it reads the exception id and, for each
     * declared exception that Util.getAppException accepts, tests the id and throws the decoded
     * exception; an id matching none ends in UnexpectedException.
     */
    void generateAppExceptions(Class[] exceptions, Formatter fmt) {
	fmt.println();
	fmt.println("// get the input stream");
	fmt.println("in = (org.omg.CORBA_2_3.portable.InputStream)");
	fmt.startBlock();
	fmt.println("ex.getInputStream();");
	fmt.endBlock();
	
	boolean userExceptions = false;
	for (int i = 0; i < exceptions.length; i++) {
	    if (Util.subClassOfUserException(exceptions[i]))
		userExceptions = true;
	}
	
	fmt.println();
	fmt.println("// read the exception id");
	fmt.println("String id = ex.getId();");
	
	// Without any UserException subclass the id string at the head of the stream is skipped once
	// here; otherwise it is left for the Helper to read, and only the value-type branches skip it
	// themselves.
	if (userExceptions == false)
	    fmt.println("in.read_string();");
	
	
	fmt.println();
	if (exceptions.length > 1)
	    fmt.println("// handle user exceptions");
	for (int i = 0; i < exceptions.length; i++) {
	    if (Util.getAppException(exceptions[i]) != null) {
		// UserException subclasses are matched and read through the Helper class named after the
		// exception; all others are matched on Util.getExceptionRepositoryId and read as values
		// with read_value.
		if (Util.subClassOfUserException(exceptions[i])) {
		    fmt.println("if (id.equals(" +
				exceptions[i].getName() + "Helper.id())) {");
		    fmt.startBlock();
		    
		    fmt.println("throw " + exceptions[i].getName() + "Helper.read(in);");
		    
		}
		else {
		    fmt.println("if (id.equals(" +
				Util.getExceptionRepositoryId(
							      exceptions[i]) + ")) {");
		    fmt.startBlock();
		    
		    if (userExceptions) {
			fmt.println("in.read_string();");
		    }
		    fmt.println("throw (" + Util.javaType(exceptions[i]) + ") " +
				"in.read_value(" +
				Util.javaType(exceptions[i]) + ".class);");
		}
		fmt.endBlock();
		fmt.println("}");
		fmt.println();
	    }
	    
	}
	
	fmt.println("// unexpected exception");
	fmt.println("throw new java.rmi.UnexpectedException(id);");
    }
    
}
