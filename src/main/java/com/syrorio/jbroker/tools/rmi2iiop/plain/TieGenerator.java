/*
 * Writes the Java source of an RMI-IIOP Tie class for one remote implementation class. setClass
 * must run first, because it derives the interfaces, methods, output name and base types that
 * generate then reads. generate emits the header, the class declaration and a _target field, then
 * calls the generate hooks in a fixed order. Subclasses change the output by overriding
 * getExtendedClassName, getImplementedInterfaces or any hook. The shared files vector lists every
 * file written: a file already listed is skipped, and a new one is added only after it was fully
 * written.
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
 * Generates Tie classes. The POA and multicast ties and skeletons extend this class and replace
 * its hooks.
 */
public class TieGenerator implements com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator {
    /**
     * The implementation class given to setClass; it and every field below stay null until
     * setClass runs.
     */
    protected Class _class;
    protected Class[] _interfaces;
    protected Method[] _methods;
    protected String _skelName;
    protected String _fileName;
    protected String _extends;
    protected Class[] _implements;
    /**
     * Used only when _inheritance is false: generate then emits a no-argument constructor and one
     * that stores the target.
     */
    protected boolean _genCtor;
    /**
     * When true, _invoke calls each method on this rather than on _target, and no constructors are
     * emitted.
     */
    protected boolean _inheritance;
    protected boolean _abstract;
    
    public void setClass(Class value) {
	_class = value;
	_interfaces = Util.getAllRemoteInterfaces(_class);
	// The same methods as the stub's, so that both mangle the operation names alike.
	_methods = Util.getUniqueMethods(_interfaces);
	// Also the name passed to Util.getFile in generate, so it decides where the file is written.
	_skelName = (Util.requiresPackagePrefix(_class) ? "org.omg.stub." : "") +
	    Util.insertUnderscore(_class.getName()) + "_Tie";
	_fileName = Util.fileName(_skelName);
	_extends = getExtendedClassName(_class);
	_implements = getImplementedInterfaces(_class);
    }
    
    
    /**
     * Generates the code.
     * @hidden
     */
    public boolean generate(Hashtable props, Vector files) {
	boolean success = true;
	
	try {
	    // Returning true here lets several generators share one files vector without writing the
	    // same Tie twice.
	    File tieFile = Util.getFile((File) props.get("destDir"), _skelName);
	    if (files.contains(tieFile))
		return true;
	    
	    if (props.get("verbose") != null)
		System.out.println("creating: " + tieFile.getPath());
	    
	    FileOutputStream out = new FileOutputStream(tieFile);
	    Formatter fmt = new Formatter("    ", out);
	    
	    Util.generateHeader(fmt, _skelName);
	    Util.generateImports(fmt, _class, _interfaces);
	    
	    // The extends clause ends the first line. The implements clause follows on its own
	    // indented line and is left out when _implements is empty; with the defaults it reads
	    // "implements javax.rmi.CORBA.Tie".
	    fmt.println("public " + (_abstract ? "abstract " : "") + "class " + _fileName +
			" extends " + _extends);
	    fmt.startBlock();
	    if (_implements.length > 0)
		fmt.print("implements ");
	    for (int i = 0; i < _implements.length; i++)
		fmt.print(_implements[i].getName() + (i == _implements.length - 1 ?
						      "" : ", "));
	    fmt.println();
	    fmt.endBlock();
	    fmt.println("{");
	    fmt.startBlock();
	    
	    // The field has the implementation type so the generated calls compile against it, and
	    // setTarget casts to this same type.
	    fmt.println("private " + Util.javaType(_class) + " _target = null;");
	    fmt.println();
	    if (_genCtor && !_inheritance) {
		fmt.println("public " + _fileName + "() {}");
		fmt.println();
		fmt.println("public " + _fileName + "(" + Util.javaType(_class) +
			    " target) { _target = target; }");
		fmt.println();
	    }
	    
	    // This call order fixes the order of the members in the generated class.
	    generateRepositoryIds(fmt);
	    generateSetTargetMethod(fmt);
	    generateGetTargetMethod(fmt);
	    generateThisObjectMethod(fmt);
	    generateDeactivateMethod(fmt);
	    generateOrbMethods(fmt);
	    generateAdditionalMethods(fmt);
	    generateInvokeMethod(fmt);
	    generateDelegationMethods(fmt);
	    
	    fmt.endBlock();
	    fmt.println("}");
	    fmt.flush();
	    out.close();
	    
	    // Added only after close, so a file whose writing threw is never reported to the caller.
	    files.addElement(tieFile);
	} catch (Exception e) {
	    // Any failure, I/O included, is printed and turned into a false result instead of being
	    // thrown on.
	    e.printStackTrace();
	    success = false;
	}
	
	return success;
    }
    
    
    protected String getExtendedClassName(Class c) {
	return "org.omg.CORBA_2_3.portable.ObjectImpl";
    }
    
    
    protected Class[] getImplementedInterfaces(Class c) {
	return new Class[] { javax.rmi.CORBA.Tie.class };
    }
    
    
    protected void generateRepositoryIds(Formatter fmt) {
	fmt.println("private static final String[] _type_ids = {");
	fmt.startBlock();
	String[] ids = Util.getRepositoryIds(_class, _interfaces);
	// Each id is printed as Util returns it, with a comma after all but the last, so three ids
	// give two commas.
	for (int i = 0; i < ids.length; i++)
	    fmt.println(ids[i] + (i == ids.length - 1 ? "" : ","));
	fmt.endBlock();
	fmt.println("};");
	fmt.println();
	// A copy is returned so callers cannot change the shared static array.
	fmt.println("public String[] _ids() { return (String[]) _type_ids.clone(); }");
	fmt.println();
    }
    
    
    protected void generateSetTargetMethod(Formatter fmt) {
	fmt.println("public void setTarget(java.rmi.Remote target) { _target = (" +
		    Util.javaType(_class) + ") target; }");
	fmt.println();
    }
    
    
    protected void generateGetTargetMethod(Formatter fmt) {
	fmt.println("public java.rmi.Remote getTarget() { return _target; }");
	fmt.println();
    }
    
    
    protected void generateThisObjectMethod(Formatter fmt) {
	fmt.println("public org.omg.CORBA.Object thisObject() { return this; }");
	fmt.println();
    }
    
    
    protected void generateDeactivateMethod(Formatter fmt) {
	fmt.println("public void deactivate() {");
	fmt.startBlock();
	// Disconnecting comes first because _orb() reaches the ORB through the delegate, which the
	// next line clears.
	fmt.println("_orb().disconnect(this);");
	fmt.println("_set_delegate(null);");
	fmt.println("_target = null;");
	fmt.endBlock();
	fmt.println("}");
	fmt.println();
    }
    
    
    protected void generateOrbMethods(Formatter fmt) {
	fmt.println("public org.omg.CORBA.ORB orb() { return _orb(); }");
	fmt.println();
	fmt.println("public void orb(org.omg.CORBA.ORB orb) { orb.connect(this); }");
	fmt.println();
    }
    
    
    /**
     * Empty hooks that subclasses fill to add members.
     */
    protected void generateAdditionalMethods(Formatter fmt) {
    }
    
    
    protected void generateDelegationMethods(Formatter fmt) {
    }
    
    
    /**
     * Generates _invoke, which reads the arguments of the operation named by method, calls it on
     * the target (on this object when inheriting) and writes the result or the application
     * exception.
     */
    protected void generateInvokeMethod(Formatter fmt) {
	fmt.println("public org.omg.CORBA.portable.OutputStream _invoke(String method,");
	fmt.startBlock();
	fmt.println("org.omg.CORBA.portable.InputStream _in,");
	fmt.println("org.omg.CORBA.portable.ResponseHandler reply)");
	fmt.println("throws org.omg.CORBA.SystemException");
	fmt.endBlock();
	fmt.println("{");
	fmt.startBlock();
	fmt.println("try {");
	fmt.startBlock();
	fmt.println("org.omg.CORBA_2_3.portable.InputStream in = ");
	fmt.startBlock();
	fmt.println("(org.omg.CORBA_2_3.portable.InputStream) _in;");
	fmt.endBlock();
	
	// Each method becomes an if-block that returns when the name matches; a name that no block
	// matches falls through to BAD_OPERATION.
	for (int i = 0; i < _methods.length; i++) {
	    fmt.println();
	    generateInvokeCase(_methods[i], fmt);
	}
	
	fmt.println();
	fmt.println("throw new org.omg.CORBA.BAD_OPERATION(method);");
	fmt.endBlock();
	// System exceptions pass through unchanged; anything else thrown by the target or the argument
	// code is wrapped in UnknownException.
	fmt.println("} catch (org.omg.CORBA.SystemException ex) {");
	fmt.startBlock();
	fmt.println("throw ex;");
	fmt.endBlock();
	fmt.println("} catch (Throwable ex) {");
	fmt.startBlock();
	fmt.println("throw new org.omg.CORBA.portable.UnknownException(ex);");
	fmt.endBlock();
	fmt.println("}");
	fmt.endBlock();
	fmt.println("}");
	fmt.println();
    }
    
    
    void generateInvokeCase(Method m, Formatter fmt) {
	Class resultType = m.getReturnType();
	Class[] parms = m.getParameterTypes();
	
	// The mangled name is worked out against all of _methods, so overloaded methods get distinct
	// operation names.
	fmt.println("if (method.equals(\"" + Util.getMangledName(m, _methods) + "\")) {");
	fmt.startBlock();
	for (int i = 0; i < parms.length; i++)
	    Util.generateSkelParm(parms[i], i, fmt);
	
	// The application exceptions, subclasses before their superclasses.
	Vector v = new Vector();
	// Only exceptions for which Util.getAppException returns a value get their own catch; any
	// others reach the Throwable handler around the whole _invoke body.
	Class[] exceptions = m.getExceptionTypes();
	for (int i = 0; i < exceptions.length; i++)
	    if (Util.getAppException(exceptions[i]) != null)
		v.addElement(exceptions[i]);
	exceptions = new Class[v.size()];
	v.copyInto(exceptions);
	// The order matters because Java rejects a catch clause that follows one for its superclass as
	// unreachable.
	Util.orderClasses(exceptions);
	
	// A try is opened only when catch clauses follow, since a try with no catch would not compile.
	if (exceptions.length > 0) {
	    fmt.println("try {");
	    fmt.startBlock();
	}
	
	if (resultType != void.class)
	    fmt.print(Util.javaType(resultType) + " result = ");
	// The call goes through the declaring interface, which declares the exceptions caught
	// below even where the implementation does not.
	fmt.print((_inheritance ? "this" : "((" + m.getDeclaringClass().getName() + ") _target)") +
		  "." + m.getName() + "(");
	for (int i = 0; i < parms.length; i++)
	    fmt.print("_arg" + i + (i == parms.length - 1 ? "" : ", "));
	fmt.println(");");
	// The normal reply is created only after the call returns, so a thrown application exception
	// gets an exception reply instead.
	fmt.println("org.omg.CORBA_2_3.portable.OutputStream out = ");
	fmt.startBlock();
	fmt.println("(org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();");
	fmt.endBlock();
	Util.generateSkelReturn(resultType, _interfaces, fmt);
	fmt.println("return out;");
	
	// Each catch closes the block before it, and the last one is closed after the loop.
	for (int i = 0; i < exceptions.length; i++) {
	    fmt.endBlock();
	    fmt.println("} catch (" + Util.javaType(exceptions[i]) + " ex) {");
	    fmt.startBlock();
	    fmt.println("org.omg.CORBA_2_3.portable.OutputStream out = ");
	    fmt.startBlock();
	    fmt.println("(org.omg.CORBA_2_3.portable.OutputStream) reply.createExceptionReply();");
	    fmt.endBlock();
	    // UserException subclasses are written by their Helper; other exceptions are written as a
	    // repository id string followed by the exception as a value.
	    if (Util.subClassOfUserException(exceptions[i])) {
		fmt.println(exceptions[i].getName() + "Helper.write(out, ex);");
	    } else {
		fmt.println("out.write_string(" + Util.getExceptionRepositoryId(exceptions[i]) + ");");
		fmt.println("out.write_value(ex, " + Util.javaType(exceptions[i]) + ".class);");
	    }
	    fmt.println("return out;");
	}
	if (exceptions.length > 0) {
	    fmt.endBlock();
	    fmt.println("}");
	}
	
	fmt.endBlock();
	fmt.println("}");
    }
    
}
