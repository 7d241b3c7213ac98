/*
 * Generates an IDL exception the same way as a struct, except that the helper's read and write
 * bodies are wrapped with the repository id: write sends id() first, and read checks the incoming
 * string against id() before reading the members.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.util.Formatter;

public class ExceptionGenerator extends StructGenerator
{
    public ExceptionGenerator(ASTNode node)
    {
        super(node);
    }
    
    public void generate(Environment env)
    {
        super.generate(env);
    }
    
    public void generateRead(Formatter formatter)
    {
        formatter.println("// read and verify the repository id");
        // A mismatched id is reported as MARSHAL, and the body is then not read.
        formatter.println("if (!_is.read_string().equals(id())) {");
        formatter.startBlock();
        formatter.println("throw new org.omg.CORBA.MARSHAL(\"repository id mismatch\");");
        formatter.endBlock();
        formatter.println("}");
        formatter.println();
        formatter.println("// read the body of the exception");
        super.generateRead(formatter);
    }
    
    public void generateWrite(Formatter formatter)
    {
        formatter.println("// write the repository id");
        formatter.println("_os.write_string(id());");
        formatter.println();
        formatter.println("// write the body of the exception");
        super.generateWrite(formatter);
    }

    /**
     * Always false for exceptions, whatever the struct generator returns.
     */
    public boolean supportsRecursion() {
        return false;
    }
}
