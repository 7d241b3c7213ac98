/*
 * Defines the generator contract: setClass must be called before generate, which records its
 * output files in the shared list.
 */
package com.syrorio.jbroker.tools.rmi2iiop;

import java.util.Hashtable;
import java.util.Vector;

public interface CodeGenerator {

    public void setClass(Class theClass);
    public boolean generate(Hashtable options, Vector files);

}
