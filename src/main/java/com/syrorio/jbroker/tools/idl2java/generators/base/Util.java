/*
 * Produces the Java text that idl2java emits for IDL nodes: package and type names, repository
 * ids, whole holder and helper classes, and the statements and expressions that marshal values and
 * build TypeCodes. Most type questions go through typeId and the _base table, whose row for a base
 * type id gives its Java type, holder, stream and Any method suffix and TCKind. Typedefs,
 * sequences and arrays are unfolded recursively by marshal and typeCode. Each emitted holder calls
 * the helper of the same type for read, write and type.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.*;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Naming, type mapping and marshalling code shared by the generators, following the OMG IDL to
 * Java mapping. Generated code names every type by its full name, reads from _is and writes to
 * _os.
 */
public class Util
{
    /**
     * Only the presence of a key is tested, by mapJavaKeyword.
     */
    private static final Hashtable _keywords = new Hashtable();

    static
    {
        String[] words = {
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
            "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
            "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
            "interface", "long", "native", "new", "package", "private", "protected", "public",
            "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
            "throw", "throws", "transient", "try", "void", "volatile", "while", "true", "false",
            "null" };
        for (int i = 0; i < words.length; i++)
            _keywords.put(words[i], words[i]);
    }

    // per base type id: Java type, holder (in org.omg.CORBA), stream/Any suffix, TCKind
    private static final String[][] _base = {
        { "org.omg.CORBA.Any", "AnyHolder", "any", "tk_any" },
        { "char", "CharHolder", "char", "tk_char" },
        { "char", "CharHolder", "wchar", "tk_wchar" },
        { "byte", "ByteHolder", "octet", "tk_octet" },
        { "boolean", "BooleanHolder", "boolean", "tk_boolean" },
        { "short", "ShortHolder", "short", "tk_short" },
        { "short", "ShortHolder", "ushort", "tk_ushort" },
        { "int", "IntHolder", "long", "tk_long" },
        { "int", "IntHolder", "ulong", "tk_ulong" },
        { "long", "LongHolder", "longlong", "tk_longlong" },
        { "long", "LongHolder", "ulonglong", "tk_ulonglong" },
        { "float", "FloatHolder", "float", "tk_float" },
        { "double", "DoubleHolder", "double", "tk_double" },
        null,
        { "org.omg.CORBA.Object", "ObjectHolder", "Object", null },
        { "String", "StringHolder", "string", null },
        { "String", "StringHolder", "wstring", null },
        { "java.math.BigDecimal", "FixedHolder", "fixed", null },
        null, null, null, null, null, null, null,
        { "org.omg.CORBA.TypeCode", "TypeCodeHolder", "TypeCode", "tk_TypeCode" },
        { "java.io.Serializable", "ValueBaseHolder", "Value", null },
        null,
        { "String", "StringHolder", "StringValue", null },
        { "String", "StringHolder", "WStringValue", null } };

    //------------------------------------------------------------------ names

    /**
     * The Java package of a node: the Java package of its scope (-pkgprefix, #pragma javaPackage),
     * then its enclosing modules, and "<Name>Package" for each enclosing interface, struct, union,
     * exception or valuetype. "" for the root and its direct members.
     */
    public static String getPackageName(ASTNode n)
    {
        String pkg = "";
        ASTNode p = n.getParent();
        if (p == null)
            return pkg;
        for (; p.getParent() != null; p = p.getParent())
            pkg = mapJavaKeyword(p.getName()) + (p instanceof ASTModule ? "" : "Package")
                + (pkg.length() == 0 ? "" : "." + pkg);
        // A scope node asks itself for its Java package, and any other node asks its parent's
        // scope. That package is then put in front of the module path.
        ASTScope scope = (n instanceof ASTScope) ? (ASTScope) n : n.getParent().getScope();
        return getFullName(scope.getJavaPackage(), pkg);
    }

    public static String getFullName(String pkg, String name)
    {
        // Either part may be null or empty, e.g. ("a.b", "C") gives "a.b.C", ("", "C") gives "C"
        // and ("a.b", "") gives "a.b".
        if (pkg == null || pkg.length() == 0)
            return name;
        return (name == null || name.length() == 0) ? pkg : pkg + "." + name;
    }

    public static String getFullName(ASTNode n)
    {
        // The simple name is escaped too, so a struct "class" in module M becomes "M._class".
        return getFullName(getPackageName(n), mapJavaKeyword(n.getName()));
    }

    public static String getInterfaceName(ASTInterface i)
    {
        return getFullName(i);
    }

    public static String getHelperName(String name)
    {
        return name + "Helper";
    }

    public static String getHolderName(String name)
    {
        return name + "Holder";
    }

    /**
     * A Java reserved word or literal gets a leading underscore.
     */
    public static String mapJavaKeyword(String name)
    {
        // For example "int" becomes "_int", while "Int" and null are returned unchanged.
        return (name != null && _keywords.get(name) != null) ? "_" + name : name;
    }

    /**
     * "IDL:" [prefix "/"] scoped name ":" version, unless #pragma ID gave the id. Callers write it
     * between quotes in Java source, so a backslash in it is doubled.
     */
    public static String getRepositoryId(ASTNode n)
    {
        if (n.getRepositoryID() != null)
            return n.getRepositoryID().replace("\\", "\\\\");
        String name = n.getName();
        for (ASTNode p = n.getParent(); p != null && p.getName() != null; p = p.getParent())
            name = p.getName() + "/" + name;
        String prefix = n.getRepositoryPrefix();
        if (prefix != null && prefix.length() > 0)
            name = prefix + "/" + name;
        String version = n.getRepositoryVersion();
        // With prefix "p" and no version this gives "IDL:p/M/I:1.0".
        return "IDL:" + name + ":" + (version == null ? "1.0" : version);
    }

    //------------------------------------------------------------------ types

    private static int typeId(ASTType t)
    {
        int id = t.getTypeId();
        // Any string type other than a wide string is treated as STRING, so it finds the "string"
        // row of _base.
        if (t instanceof ASTString && id != ASTType.WSTRING)
            return ASTType.STRING;
        return id;
    }

    private static String[] base(ASTType t)
    {
        int id = typeId(t);
        // Typedef and sequence ids, ids past the table's end, and the table's null rows give null;
        // callers read null as "marshalled through a generated Helper".
        return (id < _base.length && id != ASTType.TYPEDEF && id != ASTType.SEQUENCE) ? _base[id] : null;
    }

    /** "[]" for each array dimension of d. */
    private static String brackets(ASTDeclarator d)
    {
        String s = "";
        // A declarator a[3][4] gives "[][]".
        if (d != null && d.isArray())
            for (int i = 0; i < d.getArray().numberOfDimensions(); i++)
                s += "[]";
        return s;
    }

    public static String toJavaType(ASTType t)
    {
        // A null type stands for no result, e.g. an operation returning void.
        if (t == null)
            return "void";
        // Column 0 of the row, e.g. wchar maps to "char" and unsigned long maps to "int".
        if (base(t) != null)
            return base(t)[0];
        switch (typeId(t))
        {
        case ASTType.TYPEDEF:
            // An alias resolves to the aliased type plus its own array brackets, so typedef long
            // T[5] gives "int[]".
            return toJavaType(t.getTypedef().getType(), t.getTypedef().getDeclarator());
        case ASTType.SEQUENCE:
            // Sequences nest by adding brackets, e.g. sequence<sequence<short>> gives "short[][]".
            return toJavaType(((ASTSequence) t).getSequenceType()) + "[]";
        case ASTType.VALUETYPE:
            ASTValue v = (ASTValue) t.getConstructedType();
            // A box of a type that is not mapped to a Java primitive is represented by the boxed
            // type itself. Any other valuetype falls out of the switch and uses its own class
            // name.
            if (v.isBoxed() && !v.getBoxType().isMappedToJavaPrimitiveType())
                return toJavaType(v.getBoxType());
        }
        return getFullName(t.getConstructedType());
    }

    public static String toJavaType(ASTType t, ASTDeclarator d)
    {
        return toJavaType(t) + brackets(d);
    }

    public static String generateHolderName(ASTType t)
    {
        if (typeId(t) == ASTType.TYPEDEF)
        {
            ASTTypedef td = t.getTypedef();
            // An alias of a non-array base type uses the CORBA holder of that base, e.g. typedef
            // long L gives org.omg.CORBA.IntHolder. Array aliases and aliases of other types get
            // the typedef's own generated holder.
            if (!td.getDeclarator().isArray() && td.getType().getReducedType().isBaseType())
                return generateHolderName(t.getReducedType());
            return getFullName(td) + "Holder";
        }
        // For example unsigned long gives org.omg.CORBA.IntHolder.
        if (base(t) != null)
            return "org.omg.CORBA." + base(t)[1];
        return getFullName(t.getConstructedType()) + "Holder";
    }

    /**
     * Generated code names types by their full names, so no import is needed. (Types in the
     * unnamed package cannot be imported since Java 1.4.)
     */
    public static void addImports(ASTType t, Hashtable imports)
    {
    }

    //------------------------------------------------------------------ files

    public static void generateHeader(Formatter f, String pkg)
    {
        generateHeader(f, pkg, null);
    }

    /**
     * The imports table is not read. The header is a marker line, the package statement when pkg
     * is non-empty, and a blank line.
     */
    public static void generateHeader(Formatter f, String pkg, Hashtable imports)
    {
        f.println("// generated by idl2java");
        if (pkg != null && pkg.length() > 0)
            f.println("package " + pkg + ";");
        f.println();
    }

    /**
     * Prints the node's IDL comment, each line at the current indent.
     */
    public static void writeFormalComment(Formatter f, ASTNode n)
    {
        String comment = n.getFormalComment();
        if (comment == null)
            return;
        // StringTokenizer treats a run of \r and \n as one separator, so blank lines in the
        // comment are dropped.
        StringTokenizer lines = new StringTokenizer(comment, "\r\n");
        while (lines.hasMoreTokens())
        {
            String line = lines.nextToken().trim();
            f.println(line.startsWith("*") ? " " + line : line);
        }
    }

    public static void writeFormalComment(Formatter f, String text)
    {
        // Wraps a single line of text in a Javadoc block.
        f.println("/**");
        f.println(" * " + text);
        f.println(" */");
    }

    public static void generateHolder(String pkg, String typeName, String javaType, Environment env)
    {
        generateHolder(pkg, typeName, javaType, env, null);
    }

    public static void generateHolder(String pkg, String typeName, String javaType, Environment env,
                                      Hashtable imports)
    {
        String holder = getHolderName(typeName);
        // The holder delegates to <typeName>Helper in the same package, so that helper class has
        // to be generated as well.
        String helper = getFullName(pkg, getHelperName(typeName));
        Formatter f = new Formatter(env.getStreamFactory().getStream(getFullName(pkg, holder), true));
        generateHeader(f, pkg, imports);
        f.println("public final class " + holder + " implements org.omg.CORBA.portable.Streamable");
        f.println("{");
        f.startBlock();
        // The public field starts at Java's default (null, 0 or false) when the no-argument
        // constructor is used.
        f.println("public " + javaType + " value;");
        f.println();
        f.println("public " + holder + "() {}");
        f.println();
        f.println("public " + holder + "(" + javaType + " initial) { value = initial; }");
        f.println();
        // Reading, writing and the TypeCode all go through the helper, so the holder stays free of
        // type-specific code.
        f.println("public void _read(org.omg.CORBA.portable.InputStream _is) { value = " + helper + ".read(_is); }");
        f.println();
        f.println("public void _write(org.omg.CORBA.portable.OutputStream _os) { " + helper + ".write(_os, value); }");
        f.println();
        f.println("public org.omg.CORBA.TypeCode _type() { return " + helper + ".type(); }");
        f.endBlock();
        f.println("}");
        // Closing the formatter ends the holder's output stream.
        f.close();
    }

    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg,
                                      Environment env)
    {
        generateHelper(gen, typeName, javaType, hg, env, null, null);
    }

    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg,
                                      Environment env, Hashtable imports)
    {
        generateHelper(gen, typeName, javaType, hg, env, imports, null);
    }

    /**
     * Writes the whole helper class; hg supplies the type specific bodies.
     */
    public static void generateHelper(NodeGenerator gen, String typeName, String javaType, HelperGenerator hg,
                                      Environment env, Hashtable imports, String extended)
    {
        // The package comes from the generator's node, not from a parameter as in generateHolder.
        String pkg = gen.getPkgName();
        String helper = getHelperName(typeName);
        Formatter f = new Formatter(env.getStreamFactory().getStream(getFullName(pkg, helper), true));
        generateHeader(f, pkg, imports);
        // When extended is given, the helper class declares "implements" with it.
        f.println("public class " + helper + (extended != null ? " implements " + extended : ""));
        f.println("{");
        f.startBlock();
        // The TypeCode is built on the first call to type() and then cached in this field.
        f.println("private static org.omg.CORBA.TypeCode _type;");
        // For recursive types, _active marks that type() is building the TypeCode. A nested call
        // made while building returns create_recursive_tc(id()) instead of recursing without end.
        if (hg.supportsRecursion())
            f.println("private static boolean _active;");
        f.println();
        // ORB.init() without arguments gives the singleton ORB, so a helper needs no ORB of its
        // own.
        f.println("private static org.omg.CORBA.ORB _orb() { return org.omg.CORBA.ORB.init(); }");
        f.println();
        // The id is placed between quotes in Java source, which is why getRepositoryId doubles
        // backslashes.
        f.println("public static String id() { return \"" + getRepositoryId(gen.getNode()) + "\"; }");
        f.println();
        // The method is synchronized so that _type and _active are shared safely between threads.
        // A nested call from the building thread still reenters and sees _active set.
        f.println("public static synchronized org.omg.CORBA.TypeCode type()");
        f.println("{");
        f.startBlock();
        f.println("if (_type == null) {");
        f.startBlock();
        if (hg.supportsRecursion())
        {
            f.println("if (_active) return _orb().create_recursive_tc(id());");
            f.println("_active = true;");
        }
        // The type-specific body sits in its own block so its local variables do not clash. type()
        // returns whatever that body leaves in _type.
        f.println("{");
        f.startBlock();
        hg.generateType(f);
        f.endBlock();
        f.println("}");
        if (hg.supportsRecursion())
            f.println("_active = false;");
        f.endBlock();
        f.println("}");
        f.println("return _type;");
        f.endBlock();
        f.println("}");
        f.println();
        f.println("public static " + javaType + " read(org.omg.CORBA.portable.InputStream _is)");
        f.println("{");
        f.startBlock();
        hg.generateRead(f);
        f.endBlock();
        f.println("}");
        f.println();
        f.println("public static void write(org.omg.CORBA.portable.OutputStream _os, " + javaType + " _value)");
        f.println("{");
        f.startBlock();
        hg.generateWrite(f);
        f.endBlock();
        f.println("}");
        f.println();
        f.println("public static void insert(org.omg.CORBA.Any _any, " + javaType + " _value)");
        f.println("{");
        f.startBlock();
        // The Any's TypeCode is set first, the value is written to the Any's own output stream,
        // and then read_value loads those bytes back into the Any under the same TypeCode.
        f.println("org.omg.CORBA.portable.OutputStream _os = _any.create_output_stream();");
        f.println("_any.type(type());");
        f.println("write(_os, _value);");
        f.println("_any.read_value(_os.create_input_stream(), type());");
        f.endBlock();
        f.println("}");
        f.println();
        f.println("public static " + javaType + " extract(org.omg.CORBA.Any _any)");
        f.println("{");
        f.startBlock();
        // Reads straight from the Any's stream; the Any's TypeCode is not compared with type().
        f.println("return read(_any.create_input_stream());");
        f.endBlock();
        f.println("}");
        f.println();
        // Narrow methods are emitted only for helper kinds that support them. The hook that
        // follows adds any remaining members before the closing brace.
        if (hg.supportsNarrow())
            hg.generateNarrow(f, env);
        hg.generateAdditionalStuff(f, env);
        f.endBlock();
        f.println("}");
        f.close();
    }

    //------------------------------------------------------------------ marshalling

    public static void generateRead(Formatter f, ASTType t, String target)
    {
        generateRead(f, t, null, target);
    }

    public static void generateRead(Formatter f, ASTType t, ASTDeclarator d, String target)
    {
        // expand is true because this is called for a type's own contents, e.g. from a typedef's
        // helper, where the alias must be unfolded rather than sent to itself.
        marshal(f, t, dims(d), 0, target, true, true, 0);
    }

    public static void generateWrite(Formatter f, ASTType t, String value)
    {
        generateWrite(f, t, null, value);
    }

    public static void generateWrite(Formatter f, ASTType t, ASTDeclarator d, String value)
    {
        marshal(f, t, dims(d), 0, value, false, true, 0);
    }

    public static void generateReadCall(Formatter f, ASTType t, String target)
    {
        // Without expansion a typedef is marshalled by calling its helper, the form used in stubs
        // and in other types' code.
        marshal(f, t, new int[0], 0, target, true, false, 0);
    }

    public static void generateWriteCall(Formatter f, ASTType t, String value)
    {
        marshal(f, t, new int[0], 0, value, false, false, 0);
    }

    private static int[] dims(ASTDeclarator d)
    {
        // A declarator a[2][3] gives {2, 3}; no declarator, or a non-array one, gives no
        // dimensions.
        return (d != null && d.isArray()) ? d.getArray().getDimensionSizes() : new int[0];
    }

    /** The Java type e with a length put into its first dimension: "new" + this. */
    private static String allocate(String e, String len)
    {
        int i = e.indexOf('[');
        // allocate("int[]", "5") gives "int[5][]" and allocate("String", "n") gives "String[n]".
        return i < 0 ? e + "[" + len + "]" : e.substring(0, i) + "[" + len + "]" + e.substring(i);
    }

    /**
     * Reads into (or writes from) v the value of type t with the array dimensions dims[k..].
     * A typedef is expanded when expand is set, since its own helper calls this.
     */
    private static void marshal(Formatter f, ASTType t, int[] dims, int k, String v, boolean read,
                                boolean expand, int depth)
    {
        // The loop variable is named after the nesting depth (_i0, _i1, ...) so nested loops do
        // not shadow each other.
        String i = "_i" + depth;
        // Emits one loop per array dimension. For long v[2][3] a read emits "v = new int[2][];", a
        // loop on _i0, then "v[_i0] = new int[3];" and a loop on _i1 around the read of
        // v[_i0][_i1]. Writes skip the allocations.
        if (k < dims.length)
        {
            String e = toJavaType(t);
            for (int j = k + 1; j < dims.length; j++)
                e += "[]";
            if (read)
                f.println(v + " = new " + allocate(e, "" + dims[k]) + ";");
            f.println("for (int " + i + " = 0; " + i + " < " + dims[k] + "; " + i + "++) {");
            f.startBlock();
            // Elements are marshalled with expand set, so a typedef element type is unfolded
            // inline.
            marshal(f, t, dims, k + 1, v + "[" + i + "]", read, true, depth + 1);
            f.endBlock();
            f.println("}");
            return;
        }
        int id = typeId(t);
        // The alias is marshalled as its aliased type with its own array dimensions. expand then
        // goes false, so an alias of another alias calls the inner alias's helper.
        if (id == ASTType.TYPEDEF && expand)
        {
            ASTTypedef td = t.getTypedef();
            marshal(f, td.getType(), dims(td.getDeclarator()), 0, v, read, false, depth);
            return;
        }
        if (id == ASTType.SEQUENCE)
        {
            ASTSequence s = (ASTSequence) t;
            String len = "_len" + depth;
            // The braces scope _len so that sibling sequences at the same depth can reuse the
            // name.
            f.println("{");
            f.startBlock();
            if (read)
            {
                f.println("int " + len + " = _is.read_ulong();");
                // The bound is checked before the array is allocated, e.g. bound 10 with a
                // received length of 11 raises MARSHAL.
                if (s.isBounded())
                    f.println("if (" + len + " > " + s.getBound() + ") throw new org.omg.CORBA.MARSHAL();");
                // Nested sequences allocate only the outer dimension, e.g.
                // sequence<sequence<long>> gives "new int[_len0][]".
                f.println(v + " = new " + allocate(toJavaType(s.getSequenceType()), len) + ";");
            }
            else
            {
                f.println("int " + len + " = " + v + ".length;");
                // On write the bound is checked before the length goes out, so nothing is written
                // for an oversized array.
                if (s.isBounded())
                    f.println("if (" + len + " > " + s.getBound() + ") throw new org.omg.CORBA.MARSHAL();");
                f.println("_os.write_ulong(" + len + ");");
            }
            f.println("for (int " + i + " = 0; " + i + " < " + len + "; " + i + "++) {");
            f.startBlock();
            marshal(f, s.getSequenceType(), new int[0], 0, v + "[" + i + "]", read, true, depth + 1);
            f.endBlock();
            f.println("}");
            f.endBlock();
            f.println("}");
            return;
        }
        String[] b = base(t);
        String helper;
        // Types with no base row (constructed types and typedefs) use the helper generated for
        // them.
        if (b == null)
            helper = getFullName(id == ASTType.TYPEDEF ? t.getTypedef() : t.getConstructedType()) + "Helper";
        else if (id == ASTType.STRINGVALUE || id == ASTType.WSTRINGVALUE)
            helper = "org.omg.CORBA." + b[2] + "Helper";
        else if (id == ASTType.VALUEBASE)
        {
            // ValueBase goes through the CORBA_2_3 streams, whose read_value and write_value
            // handle any value type.
            f.println(read ? v + " = ((org.omg.CORBA_2_3.portable.InputStream) _is).read_value();"
                      : "((org.omg.CORBA_2_3.portable.OutputStream) _os).write_value(" + v + ");");
            return;
        }
        else if (id == ASTType.FIXED)
        {
            // the stream API has no digits and scale: an Any of the fixed TypeCode writes all digits
            ASTFixed x = (ASTFixed) t;
            // read_fixed carries no scale, so the scale is applied afterwards, e.g. digits 12345
            // with scale 2 give 123.45. Writing wraps the value in an Any with the fixed TypeCode
            // and lets that Any write it.
            f.println(read ? v + " = _is.read_fixed().movePointLeft(" + x.getScale() + ");"
                      : "{ org.omg.CORBA.ORB _orb = org.omg.CORBA.ORB.init(); org.omg.CORBA.Any _f = _orb.create_any(); "
                      + "_f.insert_fixed(" + v + ", _orb.create_fixed_tc((short) " + x.getDigits() + ", (short) "
                      + x.getScale() + ")); _f.write_value(_os); }");
            return;
        }
        else
        {
            // Other base rows use the stream method for their suffix, e.g. "_is.read_ulong()" or
            // "_os.write_wstring(v)".
            f.println(read ? v + " = _is.read_" + b[2] + "();" : "_os.write_" + b[2] + "(" + v + ");");
            return;
        }
        f.println(read ? v + " = " + helper + ".read(_is);" : helper + ".write(_os, " + v + ");");
    }

    //------------------------------------------------------------------ TypeCodes and Anys

    /**
     * A TypeCode expression for use inside a helper. A typedef is expanded to the aliased type.
     */
    public static String generateTypeCode(ASTType t)
    {
        return generateTypeCode(t, null);
    }

    public static String generateTypeCode(ASTType t, ASTDeclarator d)
    {
        return typeCode(t, dims(d), 0, true);
    }

    private static String typeCode(ASTType t, int[] dims, int k, boolean expand)
    {
        // Arrays nest with the outermost dimension first: long a[2][3] gives create_array_tc(2,
        // create_array_tc(3, get_primitive_tc(TCKind.tk_long))).
        if (k < dims.length)
            return "_orb().create_array_tc(" + dims[k] + ", " + typeCode(t, dims, k + 1, true) + ")";
        int id = typeId(t);
        if (id == ASTType.TYPEDEF)
        {
            ASTTypedef td = t.getTypedef();
            // Only the first typedef level is unfolded to its aliased type and dimensions. A
            // deeper alias is named by its Helper.type().
            if (expand)
                return typeCode(td.getType(), dims(td.getDeclarator()), 0, false);
            return getFullName(td) + "Helper.type()";
        }
        if (id == ASTType.SEQUENCE)
        {
            ASTSequence s = (ASTSequence) t;
            // A bound of 0 means an unbounded sequence, and the element typedef is not unfolded.
            return "_orb().create_sequence_tc(" + (s.isBounded() ? s.getBound() : 0) + ", "
                + typeCode(s.getSequenceType(), new int[0], 0, false) + ")";
        }
        String[] b = base(t);
        // Constructed types refer to the TypeCode of their own helper.
        if (b == null)
            return getFullName(t.getConstructedType()) + "Helper.type()";
        // Rows that have a TCKind use the ORB's primitive TypeCodes, e.g. TCKind.tk_ulong.
        if (b[3] != null)
            return "_orb().get_primitive_tc(org.omg.CORBA.TCKind." + b[3] + ")";
        switch (id)
        {
        case ASTType.STRING:
        case ASTType.WSTRING:
            // The suffix chooses create_string_tc or create_wstring_tc, and 0 again means
            // unbounded.
            int bound = ((ASTString) t).isBounded() ? ((ASTString) t).getBound() : 0;
            return "_orb().create_" + b[2] + "_tc(" + bound + ")";
        case ASTType.FIXED:
            return "_orb().create_fixed_tc((short) " + ((ASTFixed) t).getDigits() + ", (short) "
                + ((ASTFixed) t).getScale() + ")";
        case ASTType.VALUEBASE:
            return "org.omg.CORBA.ValueBaseHelper.type()";
        case ASTType.OBJECT:
            return "org.omg.CORBA.ObjectHelper.type()";
        }
        // Only the string-box rows reach here, giving org.omg.CORBA.StringValueHelper.type() or
        // WStringValueHelper.type().
        return "org.omg.CORBA." + b[2] + "Helper.type()";
    }

    /**
     * A TypeCode expression for a parameter or return type, inside a stub or skeleton.
     */
    public static String getTypeCode(ASTType t)
    {
        // Without expansion a typedef parameter gives its Helper.type(), and a base type gives its
        // primitive or CORBA TypeCode.
        return typeCode(t, new int[0], 0, false);
    }

    public static String generateInsertAnyString(ASTType t, String any, String value)
    {
        String[] b = base(t);
        int id = typeId(t);
        // Constructed types and typedefs go through their generated helper; the string boxes use
        // the CORBA helpers.
        if (b == null)
            return helper(t) + ".insert(" + any + ", " + value + ");";
        if (id == ASTType.STRINGVALUE || id == ASTType.WSTRINGVALUE)
            return "org.omg.CORBA." + b[2] + "Helper.insert(" + any + ", " + value + ");";
        // Any other base type uses the Any's own insert method, e.g. insert_ulong(value) or
        // insert_Object(value).
        return any + ".insert_" + b[2] + "(" + value + ");";
    }

    public static String generateExtractAnyString(ASTType t, String any, String target)
    {
        String[] b = base(t);
        int id = typeId(t);
        if (b == null)
            return target + " = " + helper(t) + ".extract(" + any + ");";
        if (id == ASTType.STRINGVALUE || id == ASTType.WSTRINGVALUE)
            return target + " = org.omg.CORBA." + b[2] + "Helper.extract(" + any + ");";
        // Mirrors the insert case, e.g. "x = a.extract_wstring();".
        return target + " = " + any + ".extract_" + b[2] + "();";
    }

    private static String helper(ASTType t)
    {
        // A typedef is named by the typedef node and any other type by its constructed type, plus
        // "Helper".
        return getFullName(typeId(t) == ASTType.TYPEDEF ? t.getTypedef() : t.getConstructedType()) + "Helper";
    }
}
