/*
 * Handles an IDL native type by writing the holder, then the helper, then the class, with this
 * object supplying the helper's type-specific bodies. Only the TypeCode part does real work: the
 * read and write bodies just throw MARSHAL, so any attempt to pass the value through a stream
 * fails at run time.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

/**
 *  Generates the holder, the helper and a placeholder class for an
 *  IDL native type.  The placeholder class is meant to be replaced
 *  by developers; the generated helper cannot marshal the type.
 */
public class NativeGenerator 
    extends NodeGenerator
    implements HelperGenerator
{
    public NativeGenerator(ASTNode node)
    {
        super(node);
    }
    
    public void generate(Environment env)
    {
        Util.generateHolder(_pkgName, _typeName, _fullTypeName, env);
        // this is passed twice: once as the node generator and once as the HelperGenerator that
        // supplies the bodies.
        Util.generateHelper(this, _typeName, _fullTypeName, this, env);
        generateNativeClass(env);
    }
    
    private void generateNativeClass(Environment env)
    {
        // define a class that models the native type
        String name = Util.getFullName(_pkgName, _typeName);
        Formatter formatter =
            new Formatter(env.getStreamFactory().getStream(name, true));
        Util.generateHeader(formatter, _pkgName);
        Util.writeFormalComment(formatter, _node);
        formatter.println("public class " + _typeName);
        formatter.println("{");
        formatter.startBlock();
        formatter.println("// replace this class with your own");
        formatter.endBlock();
        formatter.println("}");
        formatter.flush();
        formatter.close();
    }
    
    public boolean supportsRecursion()
    {
        return false;
    }
    
    public void generateAdditionalStuff(Formatter formatter, Environment env)
    {
    }
    
    public void generateRead(Formatter formatter)
    {
        // Read and write both emit only a throw, so the generated helper methods compile but never
        // return normally.
        formatter.println("throw new org.omg.CORBA.MARSHAL();");
    }
    
    public boolean supportsNarrow()
    {
        return false;
    }
    
    public void generateNarrow(Formatter formatter, Environment env)
    {
    }
    
    public void generateWrite(Formatter formatter)
    {
        formatter.println("throw new org.omg.CORBA.MARSHAL();");
    }
    
    public void generateType(Formatter formatter)
    {
        // The TypeCode carries only the IDL name and the repository id from id(), with no members.
        formatter.println("_type = _orb().create_native_tc(" +
                          "id(), \"" + _node.getName() + "\");");
    }
}
