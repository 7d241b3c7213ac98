package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.util.Formatter;

/**
 * A HelperGenerator supplies the type specific parts of a
 * generated helper class.
 */
public interface HelperGenerator 
{
    /**
     * Emits statements that read a value from _is.
     */
    public void generateRead(Formatter formatter);

    /**
     * Emits statements that write _value to _os.
     */
    public void generateWrite(Formatter formatter);
        
    public void generateType(Formatter formatter);

    public boolean supportsNarrow();

    public boolean supportsRecursion();
    
    public void generateAdditionalStuff(Formatter formatter, Environment env);
    
    /**
     * Generates the narrow code for types whose supportsNarrow
     * returns true.
     */
    public void generateNarrow(Formatter formatter, Environment env);
}
