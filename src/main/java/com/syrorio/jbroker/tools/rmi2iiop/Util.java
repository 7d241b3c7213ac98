package com.syrorio.jbroker.tools.rmi2iiop;

import com.syrorio.jbroker.tools.idl2java.ast.ASTIdentifier;
import com.syrorio.jbroker.util.Formatter;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.IDLEntity;
import org.omg.CORBA.portable.Streamable;
import org.omg.CosTransactions.TransactionalObjectOperations;

/**
 * A utility class for this package
 *
 */
public class Util {

    /**
     * The repository id for org.omg.CosTransactions.TransactionalObject
     */
    private static String _txRepositoryId =
        "\"IDL:omg.org/CosTransactions/TransactionalObject:1.0\"";

    /**
     * Is this object transaction capable?
     * Defaults to org.omg.CosTransactions.TransactionalObjectOperations
     */
        private static Class _txClass = TransactionalObjectOperations.class;

    /**
     * Suffixes stripped from exception and error class names when
     * generating repository IDs (see getExceptionRepositoryId()).
     */ 
    protected static final String _excString = "Exception";
    protected static final String _errString = "Error";
    /**
     * Lengths 9 and 5, used to cut the suffix off the end of the name.
     */
    protected static final int    _excStrLen = _excString.length();
    protected static final int    _errStrLen = _errString.length();
    
    /**
     * A lookup table used to convert integers into hex characters
     */
    private static final char[] hexChar = {
        '0','1','2','3','4','5','6','7','8','9',
        'A','B','C','D','E','F'
    };

    /**
     * Mapping (used by method mangleParm) from Java primitives to their
     * IDL names
     */
    protected static Hashtable typeMapper = new Hashtable();

    static {
        // These values also become suffixes of generated read_/write_ calls via corbaType, so int
        // maps to "long" and yields write_long, and long yields write_longlong.
        typeMapper.put(Void.TYPE, "void");
            typeMapper.put(Boolean.TYPE, "boolean");
            typeMapper.put(Character.TYPE, "wchar");
            typeMapper.put(Byte.TYPE, "octet");
            typeMapper.put(Short.TYPE, "short");
            typeMapper.put(Integer.TYPE, "long");
            typeMapper.put(Long.TYPE, "longlong");
            typeMapper.put(Float.TYPE, "float");
            typeMapper.put(Double.TYPE, "double");
    }

    /**
     * @return general File object based on pkg information
     */
    public static File getFile(File dir, String pkg) {
        return getFile(dir, pkg, ".java");
    }

    /**
     * @return general File object based on pkg information
     */
    protected static File getFile(File dir, String pkg, String extension) {
        // For pkg "a.b.C" this is dir/a/b/C plus the extension. The parent directories are created
        // as a side effect, and the mkdirs result is not checked.
        File file = new File(dir, pkg.replace('.', File.separatorChar) + extension);
        new File(file.getParent()).mkdirs();
        return file;
    } 

    /**
     * @return package name associated with argument
     */
    public static String packageName(String fullName) {
        String packageName = null;
        // null stands for the default package, and callers test for it.
        int i = fullName.lastIndexOf('.');
        if (i != -1)
            packageName = fullName.substring(0, i);
        return packageName;
    } 

    /**
     * @return file name associated with argument
     */
    public static String fileName(String fullName) {
        // A name without a dot is returned whole.
        String fileName = fullName;
        int i = fullName.lastIndexOf('.');
        if (i != -1)
            fileName = fullName.substring(i+1);
        return fileName;
    } // fileName

    /**
     * @return true if the class is assignable to java.rmi.Remote
     */
        public static boolean isRemote(Class cls) {
            return Remote.class.isAssignableFrom(cls);
        }

    /**
     * @return true if the class is assignable to java.io.Serializable
     */
        public static boolean isSerializable(Class cls) {
            return Serializable.class.isAssignableFrom(cls);
        }

    /**
     * @return true if the class is assignable to java.io.Externalizable
     */
        public static boolean isExternalizable(Class cls) {
            return Externalizable.class.isAssignableFrom(cls);
        }

    /**
     * Sort the Class array so that a Class which extends or implements
     * another Class in the array is placed before it.
     * @param classes
     *   Array of Class objects to sort
     */
    public static void orderClasses(Class[] classes) {
        // Whenever an earlier entry is assignable from a later one, the two swap, moving subtypes
        // ahead of their supertypes. The array is changed in place.
        for (int i=0; i<classes.length-1; i++) {
            for (int j=i+1; j<classes.length; j++) {
                if (classes[i].isAssignableFrom(classes[j])) {
                    Class tmp = classes[i];
                    classes[i] = classes[j];
                    classes[j] = tmp;
                }
            }
        }
    } // orderClasses

    /**
     * Generate header comments and package definition
     *
     * @param pw
     *        PrintWriter used to generate code
     * @param className
     *        fully qualified name of generated class
     */
    public static void generateHeader(PrintWriter pw, String className) {
        // The date line makes the generated text differ on every run.
        pw.println("// " + new Date() + "\n");

        // A class in the default package gets no package statement.
        if (Util.packageName(className) != null) {
            pw.println("package " + Util.packageName(className) + ";\n");
        }
        pw.flush();
    } // generateHeader

    /**
     * Generate import statements based on type needs for the classes
     * and methods in the array. Only types from the default package
     * are imported.
     *
     * @param pw
     *        PrintWriter used to generate code
     * @param c
     *        the class whose package decides whether imports are needed
     * @param classes
     *        array of classes which will be used by the generated class
     */
    public static void generateImports(PrintWriter pw, Class c, Class classes[]) {
        // Imports are written only when c has a package. Names are keyed by themselves, so each
        // import is written once, in the unspecified order of the Hashtable.
        if (Util.packageName(c.getName()) != null) {
            Method methods[] = getMethods(classes);
            Method m;
            Class retType;
            Class[] paramTypes;
            Class[] exceptions;
            Hashtable imports = new Hashtable();
            String impString;

            for (int i=0; i<methods.length; i++) {
                m = methods[i];
                retType = m.getReturnType();
                paramTypes = m.getParameterTypes();
                exceptions = m.getExceptionTypes();

                // check the return type
                impString = getGlobalPackageType(retType);
                if (impString != null)
                    imports.put(impString, impString);

                // check the parameter types
                for (int j=0; j<paramTypes.length; j++) {
                    impString = getGlobalPackageType(paramTypes[j]);
                    if (impString != null)
                        imports.put(impString, impString);
                }

                // check the exceptions
                for (int j=0; j<exceptions.length; j++) {
                    impString = getGlobalPackageType(exceptions[j]);
                    if (impString != null)
                        imports.put(impString, impString);
                }
            }

            for (Enumeration e = imports.elements(); e.hasMoreElements();) {
                impString = (String)e.nextElement();
                pw.println("import " + impString + ";");
            }
            pw.println();
        }
    } // generateImports

    /**
     * @param c class which may need to be imported
     * @return String name of the (element) type of c if it is in the
     *         default package, null if no import is needed
     */
    static String getGlobalPackageType(Class c) {
        String retVal = null;
        // Arrays are reduced to their element type, so Foo[][] yields "Foo". Primitives and any
        // dotted name yield null.
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (!c.isPrimitive() && c.getName().indexOf('.') == -1) {
            retVal = c.getName();
        }
        return retVal;
    } // getGlobalPackageType

    /** Utility method to convert a getter/setter/boolean getter method
     *  to a bean property name
     */

    private static String toJavaPropertyName(String name) {
        //Strip the first 3 chars get/set or first 2 for is
        if (name.startsWith("is")) {
            // Callers leave at least one character after the prefix; charAt(0) below would fail on
            // an empty remainder. "getFoo" gives "foo", "getURL" gives "URL", and "getfoo" gives
            // "foo" with its case unchanged.
            name = name.substring(2);
        } else if (name.startsWith("get")) {
            name = name.substring(3);
        } else if (name.startsWith("set")) {
            name = name.substring(3);
        }

        //Special case: for two uppercase letters in beginning, do nothing
        if ( (!Character.isUpperCase(name.charAt(0)))
             || (name.length() > 1 &&
                 Character.isUpperCase(name.charAt(1)) ))
            return name;

        //Internal java caps. rules
        StringBuffer str = new StringBuffer(name);
        str.setCharAt(0, Character.toLowerCase(name.charAt(0)));
        return str.toString();
    }

    /**
     * Mangle the name of the Method based on IDL rules. If a method overloads
     * another method then the parameters are mangled as well.
     * If a method name starts with get or set and follows JavaBean convention,
     * then the field is pre-pended with _get_ or _set_.
     *
     * @param m
     *        the method
     * @param methods
     *        the array of methods to check against
     */
    public static String getMangledName(Method m, Method[] methods) {
        return getMangledName(m, methods, true);
    }

    /**
     * Mangle the name of the Method based on IDL rules. If a method overloads
     * another method then the parameters are mangled as well.
     * If a method name starts with get or set and follows JavaBean convention,
     * then the field is pre-pended with _get_ or _set_.
     *
     * @param m
     *        the method
     * @param methods
     *        the array of methods to check against
     * @param escapeKeyword if true and method name is an IDL keyword escape it
     */
    public static String getMangledName(Method m, Method[] methods, boolean escapeKeyword) {
        // Mangling runs in a fixed order: property renaming, the case-clash suffix, the overload
        // suffix, replacement of non-IDL characters, the "J" or _get_/_set_ prefix, and keyword
        // escaping last. Examples with no other clashes: getFoo() returning int gives "_get_foo",
        // isReady() returning boolean gives "_get_ready", and foo(int) overloaded with foo(String)
        // gives "foo__long" and "foo__CORBA_WStringValue".
        String pre = null;
        boolean sameName = false;
        boolean sameCi = false;   // ci => case insensitive
        String name = m.getName();

            if ((name.startsWith("is")) && (name.length() > 2) &&
                (m.getParameterTypes().length == 0) && (m.getReturnType() == boolean.class)) {
                name = toJavaPropertyName(name);
                pre = "_get_";
            }
            if ((name.startsWith("get")) && (name.length() > 3) &&
                (m.getParameterTypes().length == 0) && (m.getReturnType() != void.class)) {
                name = toJavaPropertyName(name);
                pre = "_get_";
            }

            if ((name.startsWith("set")) && (name.length() > 3) &&
            (m.getParameterTypes().length == 1) && (m.getReturnType() == void.class)) {
                // A boolean setter pairs with isX and any other setter with getX. The getter must
                // take no arguments and return exactly the setter's parameter type. Without such a
                // getter the name is left alone, e.g. "setFoo".
                Class type = m.getParameterTypes()[0];
                String property = name.substring(3);
                String getterName;
                if (type == boolean.class) {
                    getterName = "is"+property;
                } else {
                    getterName = "get"+property;
                }

                // only a setter with a matching getter is an attribute
                boolean match = false;
                for (int j=0; j<methods.length; j++) {
                    if ((methods[j].getName().equals(getterName)) &&
                        (methods[j].getParameterTypes().length == 0) &&
                        (methods[j].getReturnType() == type)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    name = toJavaPropertyName(name);
                    pre = "_set_";
                }
            }

            // Collisions compare the name as renamed above against the unchanged names of the
            // other methods, skipping m itself. An exact match marks an overload; a match that
            // ignores case marks only a case clash.
            for (int i=0; i<methods.length; i++) {
                if (!(m.equals(methods[i]))) {
                    if (name.equals(methods[i].getName())) {
                        sameName = true;
                    } else if (name.toLowerCase().equals(methods[i].getName().toLowerCase())) {
                        sameCi = true;
                    }
                }
            }

            // if method names differ only by case, append the positions of
            // the upper case characters, or an underscore if there are none
            if (sameCi) {
                // Only the original characters are scanned, because localLength is fixed before
                // the name grows. "fooBar" beside "foobar" becomes "fooBar_3", "aBC" becomes
                // "aBC_1_2", and "foobar" beside "fooBar" gets a bare "_".
                int localLength = name.length();
                boolean ucFound = false; //for upper case found
                for (int j = 0; j < localLength; ++j) {
                    if (Character.isUpperCase(name.charAt(j))) {
                        name = name+'_'+j;
                        ucFound = true;
                    }
                }
                if (!ucFound) {
                    name = name+'_';
                }
            }

        if (sameName) {
            name = name+mangleParms(m.getParameterTypes());
        }

        name = processInvalidIDLIdentifierChars(name);
        if (pre == null) {
            // Only names without a _get_/_set_ prefix get the "J", so "_foo" becomes "J_foo",
            // while a prefixed name keeps its leading underscore as written.
            if (name.startsWith("_"))
                name = "J"+name;
        } else {
            name = pre+name;
        }

        if (escapeKeyword)
            name = escapeIDLKeyword(name);

        return name;
    } // getMangledName

    /**
     * Mangle the parameters of a method. Needed to make overloaded
     * methods unique.
     *
     * @param classes
     *        the parameters to mangle
     */
    public static String mangleParms(Class[] classes) {
        // A method with no parameters gives just "__"; parameters (int, long) give
        // "__long__long_long".
        String mangled = "__";

        for (int i=0; i<classes.length; i++) {
            if (i != 0)
                mangled = mangled + "__";
            mangled = mangled + mangleParm(classes[i]);
        }

        return mangled;
    } // manlgeParms


    /**
     * Replace each character that is not valid in an IDL identifier with
     * 'U' followed by its four hex digits. This is needed because RMI
     * identifiers may contain any UNICODE character.
     */
    public static String processInvalidIDLIdentifierChars(String idString)
    {
        // The buffer is created only at the first invalid character, seeded with the valid prefix.
        // Input with no invalid characters is returned as the same String instance. Each invalid
        // char becomes 'U' plus four upper-case hex digits covering all 16 bits, e.g. "a$b" gives
        // "aU0024b".
        int idLength = idString.length();
        StringBuffer buf = null;
        for (int i = 0; i < idLength; ++i) {
            char nextChar = idString.charAt(i);
            if (!isValidIDLIdentifierChar(nextChar)) {
                if(buf == null) {
                    buf = new StringBuffer(idString.substring(0, i));
                }
                buf.append('U');
                buf.append(hexChar[(nextChar & 0xF000) >> 12]);
                buf.append(hexChar[(nextChar & 0x0F00) >> 8]);
                buf.append(hexChar[(nextChar & 0x00F0) >> 4]);
                buf.append(hexChar[(nextChar & 0x000F)]);
            } else if (buf != null) {
                buf.append(nextChar);
            }
        }
        return (buf == null ? idString : new String(buf));
    } // processInvalidIDLIdentifierChars

    /**
     * @return true if the character is in the valid IDL identifier range
     */
    public static boolean isValidIDLIdentifierChar(char c)
    {
        // Only ASCII letters, digits and underscore pass. Any other character, including non-ASCII
        // letters, gets escaped by processInvalidIDLIdentifierChars.
        return ( ((c >= 'a') && (c <= 'z')) ||
                 ((c >= 'A') && (c <= 'Z')) ||
                 ((c >= '0') && (c <= '9')) ||
                 ((c == '_')) );
    }

    /**
     * Mangle the name of a Class to be used as a parameter to
     * a method. If Class represents an array then the type name
     * is prepended with org_omg_boxedRMI_. If the type is an
     * IDLEntity its name is prepended with org_omg_boxedIDL_.
     *
     * @param cls
     *        the class to mangle
     */
    public static String mangleParm(Class cls) {
        String mangled;
        String className;
        int dimension = 0;

        // Example: int[][] gives dimension 2 and element class int, which mangles to
        // "org_omg_boxedRMI_seq2_long".
        if (cls.isArray()) {
            //Get the number of dimensions of the array
            while (cls.isArray()) {
                dimension++;
                cls = cls.getComponentType();
            }
        }

        // long is handled before the table lookup because the table holds "longlong", which
        // corbaType needs for read_longlong/write_longlong, while the mangled form is "long_long".
        if (cls == Long.TYPE) {
            className = "long_long";
        } else if (cls.isPrimitive()) {
            className = (String)typeMapper.get(cls);
        } else if (cls == org.omg.CORBA.Object.class) {
            className = "Object";
        } else if (cls == String.class) {
            className = "CORBA.WStringValue";
        } else if (cls == Class.class) {
            className = "javax.rmi.CORBA.ClassDesc";
        } else {
            className = cls.getName();
        }

        if (dimension == 0) {
            mangled = className.replace('.', '_');

            // The IDLEntity test is made on the element class, after array dimensions are
            // stripped.
            if(isIDLEntity(cls)) {
                mangled = "org_omg_boxedIDL_"+mangled;
            }
        } else {
            mangled = "org_omg_boxedRMI_";

            if (isIDLEntity(cls)) {
                mangled += "org_omg_boxedIDL_";
            }

            // For a dotted name, "seqN" goes in front of the last component. String[] maps to
            // "CORBA.WStringValue" with lastDot 5, giving
            // "org_omg_boxedRMI_CORBA_seq1_WStringValue"; com.x.Foo[] gives
            // "org_omg_boxedRMI_com_x_seq1_Foo".
            int lastDot = className.lastIndexOf('.');
            if (lastDot == -1) {
                mangled = mangled + "seq" + dimension + "_" + className;
            } else {
                String replacedName = className.replace('.','_');
                mangled = mangled +
                          replacedName.substring(0, lastDot+1) + "seq" +
                          dimension + replacedName.substring(lastDot);
            }
        }

        return mangled;
    } // mangleParm

    private static boolean isIDLEntity(Class c)
    {
        return IDLEntity.class.isAssignableFrom(c);
    }

    /**
     * @return an array of methods defined in the parameter classes.
     *     Duplicate methods (i.e methods that have the same name
     *     and have the same signature) are not reported.
     */
    public static Method[] getUniqueMethods(Class[] classes) {
        Hashtable methodMap = new Hashtable();
        Method[] allMethods = getMethods(classes);
        Method uniques[];
        boolean dup;

        // The pairwise check ignores return type and declaring class, so of several identical
        // signatures the one met first in the unspecified order of getMethods is kept. The cost
        // grows with the square of the method count.
        for (int i=0; i<allMethods.length; i++) {
            dup = false;
            for (Enumeration e = methodMap.elements(); e.hasMoreElements();) {
                Method m = (Method)e.nextElement();
                if (methodsAreIdentical(allMethods[i], m)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                methodMap.put(allMethods[i], allMethods[i]);
            }
        }


        Enumeration e = methodMap.elements();
        uniques = new Method[methodMap.size()];
        for (int i=0; e.hasMoreElements(); i++) {
            uniques[i] = (Method)e.nextElement();
        }

        return uniques;
    } // getUniqueMethods

    /**
     * @return an array of methods defined in the class, in the super classes,
     *                and in the implemented interfaces.
     */
    static Method[] getMethods(Class c) {
        return getMethods(new Class[] {c});
    } // 1 getMethods

    /**
     * @return an array of methods defined in the array of class objects
     *                and their super classes, and the implemented interfaces.
     */
    static Method[] getMethods(Class[] classes) {
        // Keying on Method.toString(), which includes the declaring class, folds the same method
        // reached through several classes into one entry. The same signature declared by two
        // different types stays twice, and getUniqueMethods and checkForDuplicateMethods deal with
        // that. Only public methods are seen, and the result order follows the Hashtable and is
        // unspecified.
        Method[] methods;
        Hashtable ht = new Hashtable();
        for (int i=0; i<classes.length; i++) {
            methods = classes[i].getMethods();
            for (int j=0; j<methods.length; j++) {
                ht.put(methods[j].toString(), methods[j]);
            }
        }
        int i=0;
        methods = new Method[ht.size()];
        for (Enumeration e = ht.elements(); e.hasMoreElements();) {
            methods[i++] = (Method)e.nextElement();
        }
        return methods;
    } // 2 getMethods

    /**
     * @return the transaction capability of the class
     */
    public static boolean isTransactional(Class cls) {
        // _txClass is fixed once, during class initialization.
        return _txClass.isAssignableFrom(cls);
    }

    /**
     * Generates the repository Ids for the class c
     */
    public static String[] getRepositoryIds(Class c, Class[] intfs) {
        // The result holds, in order: the implicit remote ID when c is a class whose
        // servantRemoteClass is not an interface, one ID per explicit interface with the most
        // derived first, then the transaction ID. len is counted up front and must match the
        // entries written below. intfs is reordered in place, so the caller's array changes.
        String[] ids;
        Class intf = null;
        int offset = 0;
        int len = intfs.length;
        boolean hasIntf = false;

        if (isTransactional(c)) {
            len++;
        }

        // order the interfaces, most derived first
        orderClasses(intfs);

        if (!c.isInterface()) {
            // servantRemoteClass returns an interface when exactly one direct remote interface is
            // found on c or a superclass. It returns the class itself when several are found, and
            // only that case adds the implicit ID.
            intf = servantRemoteClass(c);
            if (!intf.isInterface()) {
                len++;
                hasIntf = true;
            }
        }
        ids = new String[len];

        // implicit interfaces
        if (hasIntf) {
            ids[offset++] = remoteRepositoryId(intf);
        }

        // explicit interfaces
        for (int i=0; i<intfs.length; i++) {
            ids[offset++] = getRepositoryId(intfs[i]);
        }

        // is it transactional?
        if (isTransactional(c)) {
            ids[offset++] = _txRepositoryId;
        }

        return ids;
    } // getRepositoryIds

    /**
     * Generate a repository ID for the provided exception depending
     * on whether the exception is declared to be an "Exception"
     * or an "Error".  The trailing "Exception" or "Error" in the
     * name is removed before adding the "Ex".
     * The repository ID is often used in a generated file.
     * For example, in a stub, a repositoryID string is defined as:
     *
     * static final String _id = "IDL:java/rmi/RemoteEx:1.0"
     */
    public static String getExceptionRepositoryId(Class exception)
    {
        // Every repository ID built here carries its own double quotes, so it can be emitted
        // directly as a Java string literal. java.rmi.RemoteException gives
        // "IDL:java/rmi/RemoteEx:1.0" and com.x.BadError gives "IDL:com/x/BadEx:1.0". At most one
        // suffix is stripped. A member class is named Outer__Inner, as in IDL.
        String id = exception.getName().replace('.','/').replace("$", "__");
        //Check for Error or Exception in name, if so, strip
        if (id.endsWith(_excString))
        	id = id.substring(0, (id.length() - _excStrLen));
        else if (id.endsWith(_errString))
        	id = id.substring(0, (id.length() - _errStrLen));
        // append the standard Exception keyword
        id = "\"IDL:" + id + "Ex:1.0\"";
        return id;
    }
    
    /**
     * Return the repository ID for the provided class.
     * For a serializable type which is not a UserException, use the following:
     *          RepositoryID      ::= "RMI:" TypeName ":" SUID (in hex)
     * Otherwise the remote repository ID is used.
     */
    public static String getRepositoryId(Class c) {
        String id = null;

        if (( Serializable.class.isAssignableFrom(c)) &&
            (!UserException.class.isAssignableFrom(c))) {
            id = c.getName();
            id = "\"RMI:" + id.replace('.','/');
            // The serialVersionUID is printed as upper-case hex without leading zeros, e.g. 255
            // gives "FF"; a negative value prints all 16 digits of its two's complement. Only
            // Serializable classes reach this line.
            id = id + ":" + Long.toHexString(ObjectStreamClass.lookup(c).getSerialVersionUID()).toUpperCase() + "\"";
        }
        if (id == null) {
            id = remoteRepositoryId(c);
        }
        return id;
    } // getRepositoryId

    /**
     * @return true if c is a proper subclass of org.omg.CORBA.UserException
     */
    public static boolean subClassOfUserException(Class c) {
        // UserException itself is excluded; only proper subclasses count.
        return ((c != UserException.class) && UserException.class.isAssignableFrom(c));
    }

    /**
     * Get the Repository ID for non-serializable RMI types
     */
    static String remoteRepositoryId(Class ifaceClass) {
        // The hash part is always sixteen zeros, and the class name keeps its dots.
        return "\"RMI:" + ifaceClass.getName() + ":0000000000000000\"";
    } // remoteRepositoryId

    /**
     * If a Class implements more than one interface extending java.rmi.Remote
     * then the Class is returned as the intf. If the Class implements only
     * one interface extending java.rmi.Remote then that interface is returned.
     * If the Class does not implement any interface extending java.rmi.Remote
     * then we recurse into its super class.
     *
     * We return Class in order to remove ambiguity between a Class that extends
     * java.rmi.Remote and an interface that extends java.rmi.Remote
     */
    static Class servantRemoteClass(Class c) {
        // Only interfaces listed directly on c count, and java.rmi.Remote itself is excluded. With
        // none found, the search moves to the superclass.
        Class intf=null;
        int count=0;
        Class[] intfs = c.getInterfaces();

        for (int i=0; i<intfs.length; i++) {
            if (Remote.class.isAssignableFrom(intfs[i]) &&
                !(intfs[i].equals(Remote.class))) {
                count++;
                intf = intfs[i];
            }
        }

        switch (count) {
        case 1: //implements one explicit remote interface
            break;
        case 0: //no explicit Remotes found, so go to super
            intf = servantRemoteClass(c.getSuperclass());
            break;
        default://more than 1 explicit Remote interface incl indirect
            intf = c;
        }

        return intf;
    } // servantRemoteClass

    /**
     * Return the class itself if it is an interface. Otherwise:
     *
     * If a Class directly implements more than one interface extending
     * java.rmi.Remote then the Class is returned as the intf. If the Class
     * implements only one such interface then that interface is returned.
     * If the Class does not implement any interface extending java.rmi.Remote
     * then we recurse into its super class.
     *
     * We return Class in order to remove ambiguity between a Class that extends
     * java.rmi.Remote and an interface that extends java.rmi.Remote
     */
    public static Class getStubType(Class c) {
        Class intf=null;

        // is it an interface to start with?
        if (c.isInterface()) {
            intf = c;
        } else {
            // java.rmi.Remote itself is not counted, because isRemoteIntf excludes it.
            Class[] intfs = getDirectRemoteInterfaces(c);
            switch (intfs.length) {
            case 1: //implements one explicit remote interface
                intf = intfs[0];
                break;
            case 0: //no explicit Remotes found, so go to super
                intf = getStubType(c.getSuperclass());
                break;
            default://more than 1 explicit Remote interface incl indirect
                intf = c;
            }
        }
        return intf;
    } // getStubType

    /**
     * Return the stub classname prefix for the provided class: the stub type
     * name with an underscore inserted before its last component, prefixed
     * with org.omg.stub. if required.
     * Given a class c which implements an interface Example, the stub
     * class is generated as follows:
     * public class _Example_Stub extends Stub implements Example
     */
    public static String getStubNamePrefix(Class c) {
        // Whether org.omg.stub. is added depends on the name of c, not of the stub type.
        // com.x.FooImpl implementing only com.x.Foo gives "com.x._Foo", and an interface java.x.Y
        // gives "org.omg.stub.java.x._Y".
        String prefix = "";
        if (requiresPackagePrefix(c))
            prefix = "org.omg.stub.";
        prefix += insertUnderscore(getStubType(c).getName());
        return prefix;
    } // getStubNamePrefix

    /**
     * @return true if the class requires the org.omg.stub. prefix
     */
    public static boolean requiresPackagePrefix(Class c)
    {
        String name = c.getName();
        return (name.startsWith("java.") || name.startsWith("javax.") ||
                name.startsWith("com.sun.") || name.startsWith("net.jini.") ||
                name.startsWith("jini."));
    } // requiresPackagePrefix

    /**
     * Given a className, insert an underscore (_) before the last component
     * Example: org.java_zone.Fred => org.java_zone._Fred
     *          Fred => _Fred
     */
    public static String insertUnderscore(String name) {
        int lastDot = name.lastIndexOf('.');

        if (lastDot == -1) {
            name = "_" + name;
        } else {
            name = name.substring(0, lastDot) + "._" +
                   name.substring(lastDot+1);
        }

        return name;
    }// insertUnderscore

    /**
     * @return a String representing the application exception arising from
     *     the class. The IDL rules state that java.rmi.RemoteException and
     *     java.lang.RuntimeException do not have application exceptions
     *     generated.
     */
    public static String getAppException(Class c) {
        String returnClass = null;

        // RemoteException, RuntimeException and their subclasses give null, so no application
        // exception is generated for them.
        if (!RemoteException.class.isAssignableFrom(c)
            && !RuntimeException.class.isAssignableFrom(c)) {
            returnClass = c.getName();
        }

        return returnClass;
    } // getAppException

    /**
     * @return string representation of the Java type -- either primitive
     *     or user defined
     */
    public static String javaType(Class c) {
        // Class.getName returns descriptor-style names for arrays, so the brackets are rebuilt
        // from the element type: int[][] gives "int[][]". A member class gets its source name,
        // zoo.Animal.Kind rather than zoo.Animal$Kind.
        String suffix = "";
        while (c.isArray()) {
            suffix = suffix + "[]";
            c = c.getComponentType();
        }
        return c.getCanonicalName()+suffix;
    } // javaType

    /** 
     * @return true only if one or more of the method's parameters
     * require a deep copy, i.e. are not primitives, immutable
     * wrappers, String, Class or CORBA objects.
     */
    public static boolean methodParmsRequireDeepCopy(Method m) {
        Class[] mp = m.getParameterTypes();
        Class parm;
    
        for (int i = 0; i < mp.length; i++) {
            parm = mp[i];
            // Wrappers, String and Class match by exact class, while CORBA objects match by
            // assignability. The first parameter needing a copy ends the scan, and a method with
            // no parameters gives false.
            if (!parm.isPrimitive() &&
                parm != String.class &&
                parm != Boolean.class &&
                parm != Byte.class &&
                parm != Character.class &&
                parm != Double.class &&
                parm != Float.class &&
                parm != Integer.class &&
                parm != Long.class &&
                parm != Short.class &&
                parm != Class.class &&
                !org.omg.CORBA.Object.class.isAssignableFrom(parm)) {
                return true;
            }
        }
        return false;
    } // methodParmsRequireDeepCopy

    /** 
     * @return true only if the parameter class is not a primitive and is not CORBA.Object. 
     */
    public static boolean parmRequiresDeepCopy(Class parm) {
        // Unlike methodParmsRequireDeepCopy, String, the wrappers and Class count as needing a
        // copy here.
        return (!parm.isPrimitive() &&
                !org.omg.CORBA.Object.class.isAssignableFrom(parm));
    } // parmRequiresDeepCopy

    /** 
     * @return true only if the method's return class is not a primitive, Void,
     * an immutable wrapper, String, Class or CORBA.Object. 
     */
    public static boolean methodResultRequiresDeepCopy(Method m) {
        Class retType = m.getReturnType();
        // The void class is primitive and is caught by isPrimitive; java.lang.Void is listed
        // separately.
        return (!retType.isPrimitive() &&
                retType != Void.class &&
                retType != String.class &&
                retType != Boolean.class &&
                retType != Byte.class &&
                retType != Character.class &&
                retType != Double.class &&
                retType != Float.class &&
                retType != Integer.class &&
                retType != Long.class &&
                retType != Short.class &&
                retType != Class.class &&
                !org.omg.CORBA.Object.class.isAssignableFrom(retType));

    } // methodResultRequiresDeepCopy

    /**
     * @return the string representation of the function to use when
     *     marshalling the argument type.
     */
    public static String corbaType(Class c) {
        // The result completes generated calls such as in.read_long or out.write_value. Remote
        // types and CORBA objects both map to "Object", and any other non-primitive falls back to
        // "value".
        String t="value";
        if (c.isPrimitive()) {
            t = (String)typeMapper.get(c);
        } else if (Remote.class.isAssignableFrom(c)) {
            t = "Object";
        } else if (org.omg.CORBA.Object.class.isAssignableFrom(c)) {
            t = "Object";
        }
        return t;
    } // corbaType

    /**
     * @return the transitive closure of the interfaces a class implements and
     *     the super classes
     */
    static Class[] transitiveClosure(Class c) {
        Hashtable ht = new Hashtable();
        for (Class tmp = c; tmp != null; tmp=tmp.getSuperclass()) {
            ht.put(tmp.getName(), tmp);
        }

        // restart the enumeration after each change to the table
        boolean changed = true;
        // After any new interface is added, the scan restarts from a fresh enumeration so the new
        // entries are visited too. Entries are keyed by name, so each type appears once, and the
        // loop ends after a full pass that adds nothing.
        while (changed) {
            changed = false;
            for (Enumeration e = ht.elements(); e.hasMoreElements();) {
                Class[] intfs = ((Class)e.nextElement()).getInterfaces();
                Class intf;
                for (int i=0; i<intfs.length; i++) {
                    intf = intfs[i];
                    if (ht.put(intf.getName(), intf) == null) {
                        changed = true;
                    }
                }
                if (changed)
                    break;
            }
        }

        int i=0;
        Class[] list = new Class[ht.size()];
        for (Enumeration e = ht.elements(); e.hasMoreElements();)
            list[i++] = (Class)e.nextElement();

        return list;
    } // transitiveClosure

    /**
     * @return an array of those interfaces that are directly
     *     extending java.rmi.Remote. If the class described by c is
     *     an interface, it is always returned in the list.
     */
    public static Class[] getDirectRemoteInterfaces(Class c) {
        // An interface is returned as itself, without checking that it extends Remote.
        Class[] rml = {c};
        if (!c.isInterface()) {
            rml = remotes(c.getInterfaces());
        }
        return rml;
    } // getDirectRemoteInterfaces

    /**
     * @return an array of those interfaces that are extending java.rmi.Remote
     *     This includes direct and indirect extension.
     */
    public static Class[] getAllRemoteInterfaces(Class c) {
        return remotes(transitiveClosure(c));
    } // getAllRemoteInterfaces

    /**
     * @return an array of those interfaces that are extending java.rmi.Remote
     */
    public static Class[] remotes(Class[] classes) {
        // Two passes, one counting and one filling, size the result exactly.
        int j=0;

        for (int i=0; i<classes.length; i++)
            if (isRemoteIntf(classes[i]))
                j++;

        Class[] remotes = new Class[j];
        j = 0;
        for (int i=0; i<classes.length; i++) {
            if (isRemoteIntf(classes[i])) {
                remotes[j] = classes[i];
                j++;
            }
        }
        return remotes;
    } // remotes

    private static boolean isRemoteIntf(Class c) {
        // Only interfaces count; classes and java.rmi.Remote itself are excluded.
        return (Remote.class.isAssignableFrom(c) &&
                c.isInterface() && !Remote.class.equals(c));
    }

    /**
     * Check to see if any methods are identical and report if so and
     * exit.
     */
    public static void checkForDuplicateMethods(Class ifaceType, Method[] methods) {
        // The first identical pair ends the JVM with status 1 after printing both methods. Return
        // types are not compared.
        for (int i=0; i<methods.length-1; i++) {
            Method m1 = methods[i];
            for (int j=i+1; j<methods.length; j++) {
                Method m2 = methods[j];
                if (methodsAreIdentical(m1, m2)) {
                    System.err.println("Method " + m1.getName() +
                                       " is multiply inherited by interface " +
                                       ifaceType.getName() + ".\n\t" + m1 +
                                       "\n\t" + m2);
                    System.exit(1);
                }
            }
        }
    } // checkForDuplicateMethods

    /**
     * @return true if the methods have the same name and parameter types.
     */
    protected static boolean methodsAreIdentical(Method m1, Method m2) {
        Class[] parms1 = m1.getParameterTypes();
        Class[] parms2 = m2.getParameterTypes();
        boolean retVal = false;

        // m1 and m2 are not the same if the parameter list lengths differ
        if ((parms1.length == parms2.length) &&
            m1.getName().equals(m2.getName())) {
            // The methods count as equal until a parameter type differs; the length check above
            // keeps the indices in range.
            retVal = true; //they are the same - default 

            for (int p1=0; p1<parms1.length; p1++) {
                if (!parms1[p1].equals(parms2[p1]))
                    retVal = false;
            } 
        }
        return retVal;
    } // methodsAreIdentical

    /**
     * @return true if the class is assignable to org.omg.CORBA.portable.Streamable
     */
    static boolean isStreamable(Class c) {
        return Streamable.class.isAssignableFrom(c);
    }

    /**
     * @return true if the class is a Streamable whose name ends with Holder
     */
    static boolean isHolder(Class c) {
        // A Streamable whose name lacks the "Holder" suffix is not treated as a holder.
        return isStreamable(c) && c.getName().endsWith("Holder");
    }

    /**
     * Generate the code writing a parameter in a stub.
     */
    public static void generateStubParm(Class parm, int parmNum, PrintWriter pw) {
        // primitive data types except Class are handled by read/write
        if (parm.isPrimitive()) {
            // Generated code assumes a stream named out and arguments named _arg0, _arg1, and so
            // on; an int in position 0 yields "out.write_long(_arg0);".
            pw.println("out.write_" + corbaType(parm) + "(_arg" + parmNum + ");");
        } 

        // Special treatment of remote objects.
        // At this point the IDL mapping only allows RemoteObjs
        // but I have made the logic general purpose
        else if (Remote.class.isAssignableFrom(parm)) {
            // Remote is tested before CORBA Object, so a type that is both is written as a remote
            // object.
            pw.println("javax.rmi.CORBA.Util.writeRemoteObject(out, _arg" + parmNum + ");");
        } 

        // if the parameter extends CORBA.Object simply write it
        else if (org.omg.CORBA.Object.class.isAssignableFrom(parm)) {
            pw.println("out.write_Object(_arg" + parmNum + ");");
        } 

        // java.lang.Object, java.io.Serializable and java.io.Externalizable
        // are mapped to CORBA.Any and use Util.writeAny
        else if (parm == Object.class
                 || parm == Serializable.class
                 || parm == Externalizable.class) {
            // Only the exact types Object, Serializable and Externalizable go through writeAny;
            // their subtypes take the value path below.
            pw.println("javax.rmi.CORBA.Util.writeAny(out, _arg" + parmNum + ");");
        } else {
            if (isMappedToAbstractInterface(parm)) {
                pw.println("javax.rmi.CORBA.Util.writeAbstractObject(out, _arg" + parmNum + ");");    
            } else {
              // write_value takes a Serializable, so a static type not known to be Serializable
              // gets a cast in the generated code.
              pw.println("out.write_value(" + 
                         (isSerializable(parm) ? "" : "(java.io.Serializable) ") +
                         "_arg" + parmNum + ", " + 
                         javaType(parm) + ".class" + ");");
            }
        }
    }

    /**
     * Generate the code reading the return value in a stub.
     */
    public static void generateStubReturn(Class retType, PrintWriter pw) {

        // void is caught by name ahead of the primitive test, which would otherwise emit
        // read_void.
        if (retType.getName().equals("void")) {
            // don't return a value
        } else if (retType.isPrimitive()) {
            pw.println("return in.read_" + corbaType(retType) + "();");
        } else if (Remote.class.isAssignableFrom(retType)) {
            pw.println("return (" + javaType(retType) + ") " +
                       "in.read_" + corbaType(retType) + "(" + 
                       javaType(retType)  + ".class" + ");");
        } else if (org.omg.CORBA.Object.class.isAssignableFrom(retType)) {
            if (retType == org.omg.CORBA.Object.class) {
                pw.println("return in.read_Object();");
            } else {
                // Subtypes of CORBA Object are narrowed through the Helper named after the type,
                // e.g. "com.x.FooHelper.narrow(in.read_Object())".
                pw.println("return " + retType.getName() + 
                           "Helper.narrow(in.read_Object());");
            }
        } else if (retType == Object.class) {
            pw.println("return javax.rmi.CORBA.Util.readAny(in);");
        } else if (retType == Serializable.class
            || retType == Externalizable.class) {
            pw.println("return (" + javaType(retType) + ") " + 
                       "javax.rmi.CORBA.Util.readAny(in);");
        } else {
            if (isMappedToAbstractInterface(retType)) {
                pw.println("return (" + javaType(retType) + ") " +
                           "in.read_abstract_interface(" +
                           javaType(retType) + ".class" + ");");
            } else {
                pw.println("return (" + javaType(retType) + ") " +
                           "in.read_value(" + 
                           javaType(retType) + ".class" + ");");
            }
        }
    } // generateStubReturn

    /**
     * Generate the code reading a parameter in a skeleton, including
     * the declaration of the parameter variable.
     */
    public static void generateSkelParm(Class parm, int parmNum, Formatter fout) {
        generateSkelParm(parm, parmNum, fout, true);
    }

    /**
     * Generate the code reading a parameter in a skeleton.
     */
    static void generateSkelParm(Class parm, int parmNum, Formatter fout, boolean genType) {
        // With genType false, only an assignment to an already declared _argN is emitted.
        if (genType)
            fout.print(javaType(parm) + " ");
        fout.print("_arg" + parmNum + " = ");

        // primitive data types except Class are handled by read/write
        if (parm.isPrimitive()) {
            fout.println("in.read_" + corbaType(parm) + "();");
        } 

        // Special treatment of remote objects.
        // At this point the IDL mapping only allows RemoteObjs
        // but I have made the logic general purpose
        else if (Remote.class.isAssignableFrom(parm)) {
                fout.println("(" + javaType(parm) + ") in.read_" + 
                             corbaType(parm) + "(" + javaType(parm)  + 
                             ".class" + ");");
            } 

        // if the parameter extends CORBA.Object simply read it
        else if (org.omg.CORBA.Object.class.isAssignableFrom(parm)) {
                if (parm == org.omg.CORBA.Object.class) {
                    fout.println("in.read_Object();");
                } else {
                    fout.println(parm.getName()+"Helper.narrow(" +
                                 "in.read_Object());");
                }
            } 

        // java.lang.Object, java.io.Serializable or java.io.Externalizable
        // is mapped to org.omg.CORBA.Any and uses Util.readAny
        else if (parm == Object.class) {
                fout.println("javax.rmi.CORBA.Util.readAny(in);");
            } else if (parm == Serializable.class || parm == Externalizable.class) {
                    fout.println("(" + javaType(parm) + ") " + 
                                 "javax.rmi.CORBA.Util.readAny(in);");
            } else {
                if (isMappedToAbstractInterface(parm)) 
                    fout.println("(" + javaType(parm) + ") " + 
                                 "in.read_" + "abstract_interface(" + javaType(parm)  + 
                                 ".class" + ");");
                else 
                    fout.println("(" + javaType(parm) + ") " + 
                                 "in.read_value(" + javaType(parm)  + 
                                 ".class" + ");");
            }
    } // generateSkelParm

    /** 
     * Generate the code writing the return value in a skeleton.
     * Primitives use the matching out.write_<type> method, remote objects
     * use Util.writeRemoteObject, CORBA objects use write_Object,
     * java.lang.Object, Serializable and Externalizable use Util.writeAny,
     * and other types are written as abstract interfaces or values.
     */
    public static void generateSkelReturn(Class retType, Class[] intfs, PrintWriter pw) {

        // void must stay ahead of the primitive branch, as in generateStubReturn; the generated
        // code names the value result.
        if (retType.getName().equals("void")) {
            // don't return a value
        } else if (retType.isPrimitive()) {
            pw.println("out.write_" + corbaType(retType) + "(result);");
        } // primitive
        else if (Remote.class.isAssignableFrom(retType)) {
            pw.println("javax.rmi.CORBA.Util.writeRemoteObject(out, result);");
        } // RemoteObject
        else if (org.omg.CORBA.Object.class.isAssignableFrom(retType)) {
            pw.println("out.write_Object(result);");
        } // CORBA.Object
        else if (retType == Object.class
                 || retType == Serializable.class
                 || retType == Externalizable.class) {
            pw.println("javax.rmi.CORBA.Util.writeAny(out, result);");
        } else {
            if (isMappedToAbstractInterface(retType)) 
                pw.println("javax.rmi.CORBA.Util.writeAbstractObject(out, result);");
            else 
                pw.println("out.write_value(" + 
                           (isSerializable(retType) ? "" : "(java.io.Serializable) ") +
                           "result, " + 
                           javaType(retType) + ".class" + ");");
        }
    } // generateSkelReturn


    /**
     * Generate a method that will delegate invocations through to
     * the target of the servant instance. The method signature
     * is the same as that of the given method. The method body
     * contains code to delegate the invocation.
     * @param m
     *         Method to delegate.
     * @param fout
     *         Formatter to generate the method on
     */
    public static void generateDelegationMethod(Method m, Formatter fout) {
        Class retType = m.getReturnType();

        // Parameters are named _arg0, _arg1, and so on, matching the names
        // generateDelegationMethodBody passes on in order.
        fout.print("public ");
        fout.print(javaType(retType) + " " + m.getName() + "(");
        Class[] parms = m.getParameterTypes();
        for (int i=0; i<parms.length; i++) {
            fout.print(javaType(parms[i]) + " _arg" + i);
            if (i!=parms.length-1)
                fout.print(", ");
        }
        fout.print(") ");
        Class[] excs = m.getExceptionTypes();

        // print out the declared exceptions
        fout.print("throws ");
        for (int i=0; i<excs.length; i++) {
            fout.print(javaType(excs[i]));
            if (i!=excs.length-1)
                fout.print(", ");
        }

        fout.println();
        fout.println("{");
        fout.startBlock();
        generateDelegationMethodBody(m, fout);
        fout.endBlock();
        fout.println("}");
    } // generateDelegationMethod

    /**
     * Generate the body of a method delegating the invocation to _target.
     */
    public static void generateDelegationMethodBody(Method m, Formatter fout) {
        // now print the method contents
        Class[] parms = m.getParameterTypes();

        fout.println("// delegate the invocation to target");
        // Generated code needs a field named _target; "return" is emitted only for non-void
        // methods.
        if (m.getReturnType() != void.class)
            fout.print("return ");
        fout.print("_target." + m.getName() + "(");
        for (int i=0; i<parms.length; i++) {
            fout.print("_arg" + i);
            if (i!=parms.length-1)
                fout.print(", ");
        }
        fout.println(");\n");
    } // generateDelegationMethodBody

    public static String escapeIDLKeyword(String name)
    {
        // A name the keyword check accepts gets a leading underscore.
        if (ASTIdentifier.isIDLKeyword(name, true)) {
            name = "_"+name;
        }
        return name;
    }

    public static boolean isMappedToAbstractInterface(Class intf)
    {
        //If not interface cannot be an abstract interface
        if (!intf.isInterface()) return false;

        // Check each method's exceptions against RemoteException, IOException,
        // Exception and Throwable. All methods of the interface, including
        // inherited ones, are collected into an array first.
        boolean result = true;
        Method[] methods = getMethods(intf);
        for (int i = 0; i < methods.length; i++) {
            // A method that declares none of them sets the result to false and stops the scan,
            // and an interface with no methods gives true. Exception types are compared by exact
            // class, so subclasses do not match.
            result = false;
            Class [] exceptionTypes = methods[i].getExceptionTypes();
            for (int j = 0; j < exceptionTypes.length; j++) {
                Class et = exceptionTypes[j];
                result |= ((et == RemoteException.class) ||
                     (et == IOException.class) ||
                     (et == Exception.class) ||
                     (et == Throwable.class));
            }
            if (!result) break;
        }
        return result;
    }
} // class Util
