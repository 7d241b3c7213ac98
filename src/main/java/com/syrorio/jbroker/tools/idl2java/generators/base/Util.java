package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.*;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;

/**
 * Naming, type mapping and marshalling code shared by the generators.
 */
public class Util
{
    public static String getPackageName(ASTNode n) { return ""; }
    public static String getFullName(String pkg, String name)
    {
        return (pkg == null || pkg.length() == 0) ? name : pkg + "." + name;
    }
    public static String getFullName(ASTNode n) { return getFullName(getPackageName(n), mapJavaKeyword(n.getName())); }
    public static String getInterfaceName(ASTInterface i) { return getFullName(i); }
    public static String getHelperName(String name) { return name + "Helper"; }
    public static String getHolderName(String name) { return name + "Holder"; }
    public static String mapJavaKeyword(String name) { return name; }
    public static String getRepositoryId(ASTNode n) { return ""; }

    public static String toJavaType(ASTType t) { return "void"; }
    public static String toJavaType(ASTType t, ASTDeclarator d) { return toJavaType(t); }
    public static String generateHolderName(ASTType t) { return ""; }
    public static void addImports(ASTType t, Hashtable imports) { }

    public static void generateHeader(Formatter f, String pkg) { generateHeader(f, pkg, null); }
    public static void generateHeader(Formatter f, String pkg, Hashtable imports) { }
    public static void writeFormalComment(Formatter f, ASTNode n) { }
    public static void writeFormalComment(Formatter f, String text) { }
    public static void generateHolder(String pkg, String typeName, String javaType, Environment env)
    {
        generateHolder(pkg, typeName, javaType, env, null);
    }
    public static void generateHolder(String pkg, String typeName, String javaType, Environment env, Hashtable imports) { }
    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg, Environment env)
    {
        generateHelper(gen, typeName, javaType, hg, env, null, null);
    }
    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg, Environment env,
                                      Hashtable imports)
    {
        generateHelper(gen, typeName, javaType, hg, env, imports, null);
    }
    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg, Environment env,
                                      Hashtable imports, String extended) { }

    public static void generateRead(Formatter f, ASTType t, String target) { }
    public static void generateRead(Formatter f, ASTType t, ASTDeclarator d, String target) { }
    public static void generateWrite(Formatter f, ASTType t, String value) { }
    public static void generateWrite(Formatter f, ASTType t, ASTDeclarator d, String value) { }
    public static void generateReadCall(Formatter f, ASTType t, String target) { }
    public static void generateWriteCall(Formatter f, ASTType t, String value) { }

    public static String generateTypeCode(ASTType t) { return null; }
    public static String generateTypeCode(ASTType t, ASTDeclarator d) { return null; }
    public static String getTypeCode(ASTType t) { return null; }
    public static String generateInsertAnyString(ASTType t, String any, String value) { return null; }
    public static String generateExtractAnyString(ASTType t, String any, String target) { return null; }
}
