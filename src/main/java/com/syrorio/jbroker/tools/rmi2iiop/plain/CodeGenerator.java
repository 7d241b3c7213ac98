package com.syrorio.jbroker.tools.rmi2iiop.plain;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates Stub and/or Tie classes for a class.
 */
public class CodeGenerator implements com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator {
    private Class _class;

    public void setClass(Class value) {
	_class = value;
    }

    /**
     * Generates Stub and/or Tie classes for the class.
     * @hidden
     */
    public boolean generate(Hashtable props, Vector files) {
	boolean success = true;
    
	// Local stubs are the default and are turned off by the nolocal property.
	boolean canBeLocal = props.get("nolocal") == null;
    
	// A stub is generated unless the nostub property is set.
	boolean genStub = props.get("nostub") == null;
	// An interface never gets a Tie; otherwise a Tie is generated unless notie is set.
	boolean genTie = (!_class.isInterface()) && (props.get("notie") == null);
    
	if (genStub) {
	    com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator stubgen = null;
	    if (canBeLocal) {
		stubgen = new LocalStubGenerator();
	    } else {
		stubgen = new StubGenerator();
	    }
	    stubgen.setClass(_class);
	    // Using &= means the Tie is still generated when the stub fails, and the overall result is
	    // false if either one fails.
	    success &= stubgen.generate(props, files);
	}
    
	if (genTie) {
	    com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator tiegen = new TieGenerator();
	    tiegen.setClass(_class);
	    success &= tiegen.generate(props, files);
	}
    
	return success;
    }
}
