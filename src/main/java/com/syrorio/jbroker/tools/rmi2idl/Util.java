/*
 * Static helpers that map Java classes to IDL names, IDL file names and include-guard defines for
 * the IDL generator, extending the rmi2iiop Util. String, org.omg.CORBA.Object and long get fixed
 * IDL names, other primitives go through typeMapper, and all other classes are delegated to
 * ClassDesc.lookup. Arrays get boxedRMI file names, exceptions an "Ex" suffix, and concrete
 * IDLEntity classes a boxedIDL prefix. Other helpers filter reflected methods, apply IDL
 * identifier rules and copy Vectors into typed arrays.
 */
package com.syrorio.jbroker.tools.rmi2idl;

import com.syrorio.jbroker.GIOP.obv.ObvUtil;
import com.syrorio.jbroker.tools.idl2java.ast.ASTIdentifier;
import com.syrorio.jbroker.util.ClassUtil;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.JavaVMUtil;
import com.syrorio.jbroker.util.StringUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Vector;

import org.omg.CORBA.portable.IDLEntity;

public class Util extends com.syrorio.jbroker.tools.rmi2iiop.Util
{
    /**
     * Passes ".idl" as the extension to the inherited three-argument getFile.
     */
    public static File getFile(final File path, final String fileName)
    {
        return getFile(path, fileName, ".idl");
    }

    /**
     * Token form of getIDLName: String gives {"CORBA", "WStringValue"} where getIDLName gives
     * "::CORBA::WStringValue", and long gives the single token "long_long" rather than "long
     * long".
     */
    public static String[] getIDLNameTokens(final Class a_class)
    {
        if (a_class == String.class)
          return new String[] { "CORBA", "WStringValue" };

        if (a_class == org.omg.CORBA.Object.class)
          return new String[] { "Object" };

        if (a_class == Long.TYPE)
          return new String[] { "long_long" };

        if (a_class.isPrimitive())
          return new String[] { (String)typeMapper.get(a_class) };

        return ClassDesc.lookup(a_class).getIDLNameTokens();
    }

    /**
     * Constants use the plain wide string and wide char types; every other type falls back to
     * getIDLName.
     */
    public static String getConstantIDLName(final Class a_class)
    {
        if (a_class == String.class) return "wstring";
        if (a_class == Character.TYPE) return "wchar";

        return getIDLName(a_class);
    }

    public static String getIDLName(final Class a_class)
    {
        if (a_class == String.class) return "::CORBA::WStringValue";
        if (a_class == org.omg.CORBA.Object.class) return "Object";
        if (a_class == Long.TYPE) return "long long";

        if (a_class.isPrimitive())
          return (String)typeMapper.get(a_class);

        return ClassDesc.lookup(a_class).getIDLName();
    }

    public static String getIDLFileName(final Class a_class)
    {
        return getIDLFileName(a_class, false);
    }

    /**
     * Branch order matters: special classes are tested before arrays and arrays before exceptions;
     * with a_boxIt true an exception skips the "Ex" branch, and since the IDLEntity branch
     * excludes exceptions it ends at processInner.
     */
    public static String getIDLFileName(final Class a_class, final boolean a_boxIt)
    {
        if (isSpecial(a_class))
        {
            if (a_class == String.class)
            {
                return "CORBA.WStringValue";
            }

            if (a_class == org.omg.CORBA.Object.class)
            {
                return "Object";
            }

            if (a_class == Class.class)
            {
                return "javax.rmi.CORBA.ClassDesc";
            }

            // Remote, Serializable, Externalizable and java.lang.Object keep their plain Java
            // class name.
            return a_class.getName();
        }
        else
          if (a_class.isArray())
        {
            // Example: a two-dimensional array of foo.Bar gives dimensions 2 and
            // "org.omg.boxedRMI.foo.seq2_Bar". A one-dimensional int array gives
            // "org.omg.boxedRMI.seq1_long".
            int dimensions = 0;

            Class clazz = a_class;
            for (; clazz.isArray(); clazz = clazz.getComponentType())
              dimensions++;

            // Recursion uses a_boxIt false, so an exception component contributes its "Ex" name;
            // a primitive contributes its IDL name.
            String fileName = clazz.isPrimitive() ? getIDLNameTokens(clazz)[0] : getIDLFileName(clazz);
            // The +1 turns the index of the last dot into the start of the simple name, and makes
            // it 0 when no dot exists, which the next test relies on.
            final int lastDotIndex = fileName.lastIndexOf('.') + 1;

            if (lastDotIndex != 0) // there is a '.' in the file name, so the
                                   // package is not empty
              fileName = fileName.substring(0, lastDotIndex) + "seq" + dimensions + "_" + fileName.substring(lastDotIndex);
            else
              fileName = "seq" + dimensions + "_" + fileName;

            return "org.omg.boxedRMI." + fileName;
        }
        else
          if (a_boxIt == false && isException(a_class))
        {
            String fileName = processInner(a_class);

            // A trailing _excString or _errString, whose lengths are _excStrLen and _errStrLen
            // from the superclass, is cut off before "Ex" is appended.
            if (fileName.endsWith(_excString))
                fileName = fileName.substring(0, fileName.length() -
                            _excStrLen);
            else
                if (fileName.endsWith(_errString))
                    fileName =
                        fileName.substring(0, fileName.length() - _errStrLen);

            return fileName + "Ex";
        }
		else 
          if (!a_class.isInterface() && !isException(a_class) && IDLEntity.class.isAssignableFrom(a_class))
		{
            return "org.omg.boxedIDL." + processInner(a_class);
		}

        return processInner(a_class);
    }

    /**
     * Rewrites a nested class name at its last '$', e.g. "a.Outer$Inner" becomes "a.Outer__Inner";
     * any earlier '$' in deeper nesting is left unchanged.
     */
    static String processInner(final Class clazz)
    {
        final String className = clazz.getName();
        if (ClassUtil.isInner(clazz) == false)
          return className;

        final int outerClassPos = className.lastIndexOf('$');
        final String outerClass = className.substring(0, outerClassPos);
        final String innerClass = className.substring(outerClassPos + 1);
        return outerClass + "__" + innerClass;
    }

    /**
     * False for primitives, String, every org.omg.CORBA.Object type and any class whose ClassDesc
     * type is FORWARD_GENERATED.
     */
    public static boolean needsGeneration(final Class a_class)
    {
        return a_class.isPrimitive() == false &&
               a_class != String.class &&
               org.omg.CORBA.Object.class.isAssignableFrom(a_class) == false &&
               ClassDesc.lookup(a_class).getType() != ClassDesc.FORWARD_GENERATED;
    }

    // Returns true for the classes and interfaces that get a predefined IDL mapping:
	// java.lang.Object, org.omg.CORBA.Object, java.rmi.Remote, java.lang.Class,
	// java.lang.String, java.io.Serializable and java.io.Externalizable
    public static boolean isSpecial(final Class a_class)
    {
        return a_class == Object.class ||
               a_class == org.omg.CORBA.Object.class ||
               a_class == Remote.class ||
               a_class == Class.class ||
               a_class == String.class ||
               a_class == Serializable.class ||
               a_class == Externalizable.class;
    }

    /**
     * Builds a guard macro name, e.g. {"foo", "Bar"} gives "__foo_Bar__": a leading "__", each
     * token followed by '_', then one extra '_'.
     */
    public static String getDefine(final String[] tokens)
    {
        final StringBuffer result = new StringBuffer("__");

        for (int i = 0; i < tokens.length; i++)
        {
            result.append(tokens[i]);
            result.append('_');
        }

        result.append('_');
        return new String(result);
    }

    /**
     * The guard tokens come from the class's IDL file name split on '.', so the guard matches the
     * generated file.
     */
    public static void printIfndef(final Formatter out, final Class a_class)
    {
        printIfndef(out, StringUtil.tokens(getIDLFileName(a_class), "."));
    }

    /**
     * Writes only the #ifndef line; the matching #define has to be emitted separately, unlike
     * printIfndefAndDefine.
     */
    public static void printIfndef(final Formatter out, final String a_define)
    {
        out.println("#ifndef " + a_define);
        out.println();
    }

    public static void printIfndef(final Formatter out, final String[] tokens)
    {
        printIfndef(out, getDefine(tokens));
    }

    public static void printIfndefAndDefine(final Formatter out, final String a_define)
    {
        out.println("#ifndef " + a_define);
        out.println("#define " + a_define);
        out.println();
    }

    public static void printIfndefAndDefine(final Formatter out, final String[] tokens)
    {
        printIfndefAndDefine(out, getDefine(tokens));
    }

    /**
     * A leading underscore gets a "J" prefix ("_x" becomes "J_x") and then skips the keyword
     * check; otherwise an IDL keyword gets a "_" prefix; invalid characters are processed in both
     * cases.
     */
    public static String applyNameRules(String name)
    {
        if (name.startsWith("_"))
          name = "J" + name;
        else
          if (ASTIdentifier.isIDLKeyword(name, true))
            name = "_" + name;

        return processInvalidIDLIdentifierChars(name);
    }

    /**
     * Reports whether method matches any entry of otherMethods according to the inherited
     * methodsAreIdentical.
     */
    private static boolean methodIsInherited(final Method method, final Method[] otherMethods)
    {
        for (int j = 0; j < otherMethods.length; j++)
        {
            if (methodsAreIdentical(method, otherMethods[j]))
              return true;
        }
        return false;
    }

    /**
     * Checks only the direct superclass and the directly implemented interfaces, each through its
     * declared methods, so methods declared higher up are not compared.
     */
    public static boolean methodIsInherited(final Method method, final Class clazz)
    {
        // Filter methods that are declared in superclass
        // and interfaces
        Class superClazz = clazz.getSuperclass();
        if (superClazz != null)
          if (methodIsInherited(method, superClazz.getDeclaredMethods()))
            return true;

        final Class[] intfs = clazz.getInterfaces();
        for (int i = 0; i < intfs.length; i++)
          if (methodIsInherited(method, intfs[i].getDeclaredMethods()))
            return true;

        return false;
    }

    /**
     * Matches the exact serialization hook signatures void readObject(ObjectInputStream) and void
     * writeObject(ObjectOutputStream); overloads with other parameters are kept.
     */
    public static boolean isReadWriteObject(final Method method)
    {
        // Filter public methods that are not
        // user-defined
        if (method.getName().equals("readObject") &&
            method.getReturnType() == Void.TYPE &&
            method.getParameterTypes().length == 1 &&
            method.getParameterTypes()[0] == ObjectInputStream.class)
          return true;

        if (method.getName().equals("writeObject") &&
            method.getReturnType() == Void.TYPE &&
            method.getParameterTypes().length == 1 &&
            method.getParameterTypes()[0] == ObjectOutputStream.class)
          return true;

        return false;
    }

    /**
     * A Throwable subclass that extends neither Exception nor Error is not treated as an exception
     * here.
     */
    public static boolean isException(final Class a_class)
    {
        return Exception.class.isAssignableFrom(a_class) ||
                Error.class.isAssignableFrom(a_class);
    }

    /**
     * Each element is cast to Class, so an element of another type throws ClassCastException.
     */
    public static Class[] toClassArray(final Vector vc)
    {
        Class[] result = new Class[vc.size()];

        for (int i=0; i<result.length; i++)
        {
            result[i] = (Class)vc.elementAt(i);
        }

        return result;
    }

    public static Field[] toFieldArray(final Vector vc)
    {
        Field[] result = new Field[vc.size()];

        for (int i=0; i<result.length; i++)
        {
            result[i] = (Field)vc.elementAt(i);
            // Lifts the access check so non-public fields can be read reflectively, where the
            // field's module allows it. Skipped when isPost11 is false.
            if (JavaVMUtil.isPost11())
               result[i].trySetAccessible();
        }

        return result;
    }

    /**
     * Delegates to ObvUtil.processInvalidRepIdChars.
     */
    public static String processInvalidRepIdChars(final String a_text)
    {
        return ObvUtil.processInvalidRepIdChars(a_text);
    }
}
