/*
 * Emits, for each remote method, a local fast path placed ahead of the ordinary remote call. When
 * the object is local it obtains the servant through _servant_preinvoke, calls the method on it
 * directly, and releases it in a finally block. Arguments, results and exceptions pass through
 * javax.rmi.CORBA.Util copy calls only when _copyOnLocal and Util say a copy is needed.
 */
package com.syrorio.jbroker.tools.rmi2iiop.plain;

import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.util.Formatter;

import java.lang.reflect.Method;

/**
 * Generates Stub classes for local servants
 */
public class LocalStubGenerator extends StubGenerator {
    protected String _stubType;
    public void setClass(Class clz) {
	super.setClass(clz);
	// This reads _class, so it must come after super.setClass has assigned it.
	_stubType = Util.getStubType(_class).getName();
    }
    
    // Arguments, results and exceptions are only copied when they
    // require a deep copy, and not at all with -localnocopy.

    protected void generateMethodBody(Method m, Formatter fmt) {
	Class resultType = m.getReturnType();
	Class[] parms = m.getParameterTypes();
	Class[] exceptions = m.getExceptionTypes();
	String mangledName = Util.getMangledName(m, _methods);
	
	// The generated if block is labeled so that a null servant object can break out of it and fall
	// through to the remote call that the superclass appends afterwards.
	fmt.println("_local_stub:\n");
	fmt.println("if (javax.rmi.CORBA.Util.isLocal(this)) {");
	fmt.startBlock();
	
	fmt.println();
	fmt.println("// get the Servant Object");
	fmt.println("org.omg.CORBA.portable.ServantObject _servObj =");
	fmt.startBlock();
	fmt.println("_servant_preinvoke(\"" + mangledName + "\", " + _stubType +
		    ".class);");
	fmt.endBlock();
	fmt.println("if (_servObj == null) break _local_stub;");
	fmt.println();
	fmt.println("try {");
	fmt.startBlock();
	
	boolean needCopyParms = _copyOnLocal &&
	    Util.methodParmsRequireDeepCopy(m);
	boolean needCopyResults = _copyOnLocal &&
	    Util.methodResultRequiresDeepCopy(m);
	
	int parmCopyCount = 0;
	if (needCopyParms) {
	    // Determine how many parms need copying
	    for (int i = 0; i < parms.length; i++)
		if (Util.parmRequiresDeepCopy(parms[i]))
		    parmCopyCount++;
	    // With two or more parameters to copy, all are copied in one copyObjects call into
	    // _argsCopy; a single one is copied inline below with copyObject, and with none nothing is
	    // emitted here.
	    if (parmCopyCount > 1) {
		fmt.println("// copy the arguments");
		fmt.println("Object[] _argsCopy = javax.rmi.CORBA.Util.copyObjects(");
		fmt.startBlock();
		fmt.print("new Object[] {");
		boolean firstParm = true;
		for (int i = 0; i < parms.length; i++) {
		    if (Util.parmRequiresDeepCopy(parms[i])) {
			if (!firstParm)
			    fmt.print(", ");
			firstParm = false;
			fmt.print("_arg" + i);
		    }
		}
		fmt.println("}, _orb());");
		fmt.endBlock();
		fmt.println();
	    }
	}

	fmt.println("// invoke on the servant");
	if (resultType != void.class)
	    fmt.print("return ");
	if (needCopyResults) {
	    // No cast is emitted for Object because copyObject already returns Object.
	    if (resultType != Object.class)
		fmt.print("(" + Util.javaType(resultType) + ") ");
	    fmt.print("javax.rmi.CORBA.Util.copyObject(");
	}
	fmt.print("((" + _stubType + ") _servObj.servant)." + m.getName() + "(");
	int parmCopyIndex = 0;
	for (int i = 0; i < parms.length; i++) {
	    // Copied parameters are taken from _argsCopy in the order they were listed; e.g. with
	    // three parameters where only the second and third need copying, _arg1 becomes
	    // _argsCopy[0] and _arg2 becomes _argsCopy[1].
	    if (needCopyParms && Util.parmRequiresDeepCopy(parms[i])) {
		if (parms[i] != Object.class)
		    fmt.print("(" + Util.javaType(parms[i]) + ") ");
		if (parmCopyCount == 1)
		    fmt.print("javax.rmi.CORBA.Util.copyObject(_arg" + i + 
			      ", _orb())");
		else
		    fmt.print("_argsCopy[" + parmCopyIndex++ + "]");
	    } else
		fmt.print("_arg" + i);
	    if (i != parms.length - 1)
		fmt.print(", ");
	}
	fmt.print(")");
	if (needCopyResults)
	    fmt.print(", _orb())");
	fmt.println(";");
	// A void method must return explicitly here, or it would fall through into the remote call
	// after the local block.
	if (resultType == void.class)
	    fmt.println("return;");
	fmt.println();
	fmt.endBlock();
	
	boolean hasAppException = false;
	for (int i = 0; i < exceptions.length; i++) {
	    if (Util.getAppException(exceptions[i]) != null) {
		hasAppException = true;
		break;
	    }
	}
	
	fmt.println("} catch (Throwable ex) {");
	fmt.startBlock();
	fmt.println("// copy the exception");
	if (_copyOnLocal)
	    fmt.println(
			"ex = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());\n");
	// The instanceof tests follow the order that Util.orderClasses leaves in exceptions; an
	// exception matching none of them is wrapped by wrapException.
	if (hasAppException) {
	    Util.orderClasses(exceptions);
	    
	    for (int i = 0; i < exceptions.length; i++) {
		if (Util.getAppException(exceptions[i]) != null) {
		    fmt.println("if (ex instanceof " + Util.javaType(exceptions[i]) + ")");
		    fmt.startBlock();
		    fmt.println("throw (" + Util.javaType(exceptions[i]) + ") ex;");
		    fmt.endBlock();
		}
	    }
	    fmt.println();
	}
	fmt.println("throw javax.rmi.CORBA.Util.wrapException(ex);");
	fmt.println();
	fmt.endBlock();
	
	fmt.println("} finally {");
	fmt.startBlock();
	fmt.println("_servant_postinvoke(_servObj);");
	fmt.endBlock();
	fmt.println("}");
	
	fmt.endBlock();
	fmt.println("}");
	fmt.println();
	super.generateMethodBody(m, fmt);
    }
}
