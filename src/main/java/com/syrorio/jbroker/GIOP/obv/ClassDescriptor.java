package com.syrorio.jbroker.GIOP.obv;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The serialization view of one class: its serializable fields, whether it or a superclass
 * writes itself (writeObject), and the hash code and serial version UID of its RMI hashed repository id.
 */
public class ClassDescriptor
{
    private static final Hashtable _descriptors = new Hashtable();

    private Class   _class;
    private boolean _hasWriteObject;
    private Field[] _fields;
    private String  _serialVersionStr;

    private ClassDescriptor(final Class a_class)
    {
        _class = a_class;
        // A value whose superclass writes itself is custom too: IDL lets no plain valuetype
        // inherit from a custom one.
        _hasWriteObject = declaresWriteObject(a_class)
                          || (a_class.getSuperclass() != null && lookup(a_class.getSuperclass()).hasWriteObject());
    }

    private static boolean declaresWriteObject(final Class a_class)
    {
        try
        {
            Method m = a_class.getDeclaredMethod("writeObject", new Class[] { ObjectOutputStream.class });
            return Modifier.isPrivate(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())
                   && m.getReturnType() == Void.TYPE;
        }
        catch (NoSuchMethodException ex)
        {
            return false;
        }
    }

    public static ClassDescriptor lookup(final Class a_class)
    {
        ClassDescriptor desc = (ClassDescriptor) _descriptors.get(a_class);
        if (desc == null)
        {
            desc = new ClassDescriptor(a_class);
            _descriptors.put(a_class, desc);
        }
        return desc;
    }

    public boolean hasWriteObject()
    {
        return _hasWriteObject;
    }

    /**
     * The serializable fields in marshalling order (primitives first, then references, each
     * by name). Fields named by serialPersistentFields without a real field are left out.
     */
    public Field[] getReflectedFields()
    {
        if (_fields == null)
        {
            Vector fields = new Vector();
            ObjectStreamClass osc = ObjectStreamClass.lookupAny(_class);
            ObjectStreamField[] osf = osc.getFields();
            for (int i = 0; i < osf.length; i++)
            {
                try
                {
                    fields.addElement(_class.getDeclaredField(osf[i].getName()));
                }
                catch (NoSuchFieldException ex)
                {
                }
            }
            _fields = new Field[fields.size()];
            fields.copyInto(_fields);
        }
        return _fields;
    }

    /**
     * "HHHHHHHHHHHHHHHH:SSSSSSSSSSSSSSSS", the hash code and the serial version UID that follow
     * the class name in its RMI repository id. A class that is not serializable, an interface
     * and an array of primitives have the hash code alone.
     */
    public String getSerialVersionStr()
    {
        if (_serialVersionStr == null)
        {
            Class c = _class;
            while (c.isArray())
              c = c.getComponentType();
            if (c != _class)
              _serialVersionStr = c.isPrimitive() ? toHex(0) : lookup(c).getSerialVersionStr();
            else
              if (!Serializable.class.isAssignableFrom(c) || c.isInterface())
                _serialVersionStr = toHex(0);
            else
              _serialVersionStr = toHex(getHash(c)) + ":" + toHex(ObjectStreamClass.lookup(c).getSerialVersionUID());
        }
        return _serialVersionStr;
    }

    private static long getHash(final Class c)
    {
        if (c == null || !Serializable.class.isAssignableFrom(c) || c.isInterface())
          return 0;
        if (Externalizable.class.isAssignableFrom(c))
          return 1;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeLong(getHash(c.getSuperclass()));
            data.writeInt(declaresWriteObject(c) ? 2 : 1);

            ObjectStreamField[] fields = ObjectStreamClass.lookupAny(c).getFields();
            Arrays.sort(fields, Comparator.comparing(ObjectStreamField::getName));
            for (int i = 0; i < fields.length; i++)
            {
                data.writeUTF(fields[i].getName());
                data.writeUTF(fields[i].getType().descriptorString());
            }
            data.flush();

            byte[] digest = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
            long hash = 0;
            for (int i = 0; i < Math.min(8, digest.length); i++)
              hash += (long) (digest[i] & 0xFF) << (i * 8);
            return hash;
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex.toString());
        }
    }

    private static String toHex(final long value)
    {
        String hex = Long.toHexString(value).toUpperCase();
        return "0000000000000000".substring(hex.length()) + hex;
    }
}
