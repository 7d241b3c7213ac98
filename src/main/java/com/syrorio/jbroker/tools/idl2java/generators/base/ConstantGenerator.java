/*
 * Writes an IDL constant as a Java public static final field. Inside an interface, the field goes
 * into the interface's output stream under the constant's own name; otherwise it becomes a
 * standalone Java interface named after the constant, whose single field is called value.
 * generateConstantStatement chooses the initializer form from the literal's type id.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTConstant;
import com.syrorio.jbroker.tools.idl2java.ast.ASTInterface;
import com.syrorio.jbroker.tools.idl2java.ast.ASTLiteral;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTScope;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

public class ConstantGenerator extends NodeGenerator
{
    private ASTConstant _const;
    private ASTScope _scope;
    private boolean _insideInterface = false;
        
    public ConstantGenerator(ASTNode node)
    {
        super(node);
        
        _const = (ASTConstant)_node;    
        // The cast throws ClassCastException if the parent is not a scope.
        _scope = (ASTScope)_const.getParent();
        
        if ( _scope instanceof ASTInterface )
            _insideInterface = true;
    }
    
    public void generate(Environment env)
    {
        if ( _insideInterface == true )
        {
            String interfaceName = Util
                .getInterfaceName((ASTInterface)_node.getParent());
            
            // This path writes no header and does not close the formatter; it is only flushed
            // inside generateConstantStatement.
            Formatter formatter =
                new Formatter(env.getStreamFactory().getStream(interfaceName, false));
            
            generateConstantStatement(formatter, _const.getName());
        }
        
        else
        {
            // define a class that models the constant
            String name = Util.getFullName(_pkgName, _typeName);
            Formatter formatter =
                new Formatter(env.getStreamFactory().getStream(name, true));
            Util.generateHeader(formatter, _pkgName);

            // For an IDL constant MAX outside any interface this yields interface MAX { public
            // static final ... value = ...; }, so Java code reads MAX.value.
            formatter.println("public interface " + _typeName);
            formatter.println("{");
            generateConstantStatement(formatter, "value");
            formatter.println("}");
            formatter.flush();
            formatter.close();
        }
    }
    
    void generateConstantStatement(Formatter formatter, String name)
    {
        formatter.startBlock();
        String type = Util.toJavaType(_const.getLiteralType());
        formatter.print("public static final " + type + " " + name + " = ");
        ASTLiteral literal = _const.getLiteral();
        
        // literal type ids
        switch ( literal.getTypeId())
        {
        case ASTType.CHAR:
        case ASTType.WCHAR:
            formatter.println(literal.getImage() + ";");
            break;
        case ASTType.BOOLEAN:
            formatter.println((literal.getBooleanValue() 
                              ? "true" : "false") + ";");
            break;
        // Integer literals are printed as a long with an L suffix and then cast; for example, if
        // the Java type is short and the value 5, this prints (short) 5L;
        case ASTType.LONG:
            formatter.println("(" + type + ") " + literal.getLongValue() 
                              + "L;");
            break;
        // Floating literals are cast the same way, for example (float) 1.5;
        case ASTType.DOUBLE:
            formatter.println("(" + type + ") " + literal.getDoubleValue() 
                              + ";");
            break;
        case ASTType.STRING:
        case ASTType.WSTRING:    
            // The value is printed verbatim, so it must already include its quotes, as must the
            // image printed for characters.
            formatter.println(literal.getStringValue() + ";");
            break;
        case ASTType.FIXED:
            formatter.println("new java.math.BigDecimal(\"" + 
                              literal.getFixedValue() + "\");");
            break;
        }
        formatter.println();
        formatter.endBlock();
        formatter.flush();
    }
}
