/*
 * Wraps a reflected Method for IDL generation, exposing its mangled name and its signature parts.
 * getMethods gathers the public methods a class declares itself, skipping any that match a method
 * of its direct superclass or interfaces and skipping readObject/writeObject hooks. Attribute
 * handling rests on the mangled name starting with "_get_" or "_set_", and isReadOnlyAttribute
 * searches a given array for the matching setter.
 */
package com.syrorio.jbroker.tools.rmi2idl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.omg.CORBA.INTERNAL;

public class MethodDesc
{
    private Method _method;
    private String _name;

    MethodDesc(final Method a_method)
    {
        _method = a_method;
    }

    /**
     * Only a_class.getDeclaredMethods is scanned, so the result keeps the order reflection returns
     * and holds no method declared solely by an ancestor.
     */
    static MethodDesc[] getMethods(final Class a_class)
    {
        final Vector methods = new Vector();
        final Method[] declMethods = a_class.getDeclaredMethods();
        for (int i = 0; i < declMethods.length; i++)
        {
            if (Modifier.isPublic(declMethods[i].getModifiers()) == false)
              continue;

            if (Util.methodIsInherited(declMethods[i], a_class))
              continue;

            if (Util.isReadWriteObject(declMethods[i]))
              continue;

            methods.addElement(declMethods[i]);
        }

        final MethodDesc[] arr = new MethodDesc[methods.size()];
        for (int i = 0; i < arr.length; i++)
          arr[i] = new MethodDesc((Method)methods.elementAt(i));

        return arr;
    }

    boolean isAttribute()
    {
        return isAttributeSetMethod() || isAttributeGetMethod();
    }

    boolean isAttributeSetMethod()
    {
        return getName().startsWith("_set_");
    }

    boolean isAttributeGetMethod()
    {
        return getName().startsWith("_get_");
    }

    /**
     * substring(5) drops the five-character "_get_" or "_set_" prefix, e.g. "_get_size" gives
     * "size"; the result only makes sense when isAttribute is true.
     */
    String getAttributeName()
    {
        return getName().substring(5);
    }

    /**
     * Throws CORBA INTERNAL for a non-getter; for "_get_size" it looks for "_set_size" in
     * a_methods and reports read-only only when none matches.
     */
    static boolean isReadOnlyAttribute(final MethodDesc a_method, final MethodDesc[] a_methods)
    {
        if (a_method.isAttributeGetMethod() == false)
          throw new INTERNAL();

        final String setterName = "_set_" + a_method.getAttributeName();
        for (int i = 0; i < a_methods.length; i++)
          if (a_methods[i].getName().equals(setterName))
            return false;

        return true;
    }

    /**
     * The mangled name is computed once and cached in _name; mangling weighs this method against
     * all methods declared by its declaring class.
     */
    String getName()
    {
        if (_name == null)
        {
            final Method[] otherMethods = _method.getDeclaringClass().getDeclaredMethods();

            _name = Util.getMangledName(_method, otherMethods, true);
        }
        return _name;
    }

    int getModifiers()
    {
        return _method.getModifiers();
    }

    Class getReturnType()
    {
        return _method.getReturnType();
    }

    Class[] getParameterTypes()
    {
        return _method.getParameterTypes();
    }

    Class[] getExceptionTypes()
    {
        return _method.getExceptionTypes();
    }
}
