/*
 * Maps an IDL enum to Java: generate writes a holder, then a helper whose type-specific read,
 * write and TypeCode bodies come from this object through HelperGenerator, then a final class with
 * one int constant and one typed instance per label. Each label's number is its position, and that
 * number is what travels on the wire as a long.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTEnum;
import com.syrorio.jbroker.tools.idl2java.ast.ASTIdentifier;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

public class EnumGenerator 
    extends NodeGenerator 
    implements HelperGenerator
{
    private ASTEnum _enum = (ASTEnum)_node;
    
    /**
     * Label order fixes the ordinals: the first label gets 0, the second 1, and so on.
     */
    private ASTIdentifier[] _labels = _enum.getEnumLabels();
    
    public EnumGenerator(ASTNode node)
    {
        super(node);
    }
    
    public void generate(Environment env)
    {
        Util.generateHolder(_pkgName, _typeName, _fullTypeName, env);
        Util.generateHelper(this, _typeName, _fullTypeName, this, env);
        generateEnumClass(env);
    }
    
    private void generateEnumClass(Environment env)
    {
        // define a class that models the enum
        String name = Util.getFullName(_pkgName, _typeName);
        Formatter formatter =
            new Formatter(env.getStreamFactory().getStream(name, true));
        Util.generateHeader(formatter, _pkgName);
        Util.writeFormalComment(formatter, _node);
        formatter.println("public final class " + _typeName + 
                          " implements org.omg.CORBA.portable.IDLEntity");
        formatter.println("{");
        formatter.startBlock();
        formatter.println("// enum label int constants");

        // Define integer constants for each label name
        int i;
        // For labels RED, GREEN this prints public static final int _RED = 0; and public static
        // final int _GREEN = 1;
        for ( i = 0; i < _labels.length; i++ )
        {
            formatter.println("public static final int " 
                              + "_" + _labels[i].getName() + " = "
                              + i + ";");
        }
        
        // Define constants for each label
        formatter.println();
        formatter.println("// enum label typed constants");

        // Each typed constant wraps the matching int constant, for example public static final
        // Color RED = new Color(_RED); for an enum Color.
        for ( i = 0; i < _labels.length; i++ )
        {
            formatter.println("public static final " + _typeName + " " 
                              + _labels[i].getName() 
                              + " = new " + _typeName  + "(_"
                              + _labels[i].getName() + ");");
        }

        // next define the value method that returns the 
        // the label int value 
        formatter.println();
        formatter.println("// get enum value");
        formatter.println("private int __value;");
        formatter.println();
        formatter.println("public int value() {");
        formatter.startBlock();
        formatter.println("return __value;");
        formatter.endBlock();
        formatter.println("}");

        // define the private constructor    
        formatter.println();    
        formatter.println("// private constructor");
        // The constructor is private, so the typed constants are the only instances, and from_int
        // hands back those same objects.
        formatter.println("private " + _typeName + "(int value) {");
        formatter.startBlock();
        formatter.println("this.__value = value;");
        formatter.endBlock();
        formatter.println("}");
        
        // define the from_int method
        formatter.println();
        formatter.println("// get enum from int");
        formatter.println("public static " + _typeName + " from_int(int $value)");
        formatter.println("{");
        formatter.startBlock();
        // from_int maps an ordinal back to its shared instance; the case labels are the _ int
        // constants, which are compile-time constants and so legal in a switch.
        formatter.println("switch ($value) {");
        formatter.startBlock();
        
        for ( i = 0; i < _labels.length; i++ )
        {
            formatter.println("case _"+ _labels[i].getName() + ":");
            formatter.startBlock();
            formatter.println("return " + _labels[i].getName() + ";");
            formatter.endBlock();
        }
        
        // Any ordinal outside 0 to n-1 makes the generated from_int throw BAD_PARAM, which is how
        // the helper's read rejects a bad value from the stream.
        formatter.println("default:");
        formatter.startBlock();
        formatter.println("throw new org.omg.CORBA.BAD_PARAM(\"enum out of range\");");
        formatter.endBlock();
        
        formatter.endBlock();
        formatter.println("}");
        formatter.endBlock();
        formatter.println("}");
        formatter.endBlock();
        formatter.println("}");
        formatter.flush();
        formatter.close();
    }
    
    /**
     * Enums are never recursive and cannot be narrowed, so the helper gets no extra members from
     * this object.
     */
    public boolean supportsRecursion()
    {
        return false;
    }
    
    public void generateAdditionalStuff(Formatter formatter, Environment env)
    {
    }
    
    public void generateRead(Formatter formatter)
    {
        // Reads the ordinal as a CORBA long and turns it back into an instance; the matching write
        // below sends value().
        formatter.println("return " + _fullTypeName + "." +
                          "from_int(_is.read_long());");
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
        formatter.println("_os.write_long(_value.value());");
    }
    
    public void generateType(Formatter formatter)
    {
        String members = "String[] members = new String [] {";
        formatter.println(members);
        formatter.startBlock();
        
        // print the enum labels to the members array
        
        for ( int i = 0; i < _labels.length; i++ )
        {
            // Commas go only between names, so labels A, B, C print as "A","B","C" on one line.
            formatter.print("\"" + _labels[i].getName() + "\"" 
                            + (( i == _labels.length - 1) 
                               ? "" : ","));
        }

        formatter.println();
        formatter.endBlock();
        formatter.println("};");
        formatter.println();
        // The TypeCode uses the IDL name, not the keyword-mapped Java name, with the members array
        // in ordinal order.
        formatter.println("_type = _orb().create_enum_tc(id(), \"" + 
                          _node.getName() + "\", members);");
    }
}
