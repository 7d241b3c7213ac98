package com.syrorio.jbroker.GIOP.obv;

import static org.junit.Assert.assertEquals;

import com.sun.corba.ee.impl.util.RepositoryId;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import org.junit.Test;

public class ObvUtilTest {

    public static class Plain implements Serializable { Integer a; int[] b; transient int c; static int d; long l; }
    public static class Sub extends Plain { private static final long serialVersionUID = 42L; char q; }
    public static class Custom implements Serializable {
        int x;
        private void writeObject(ObjectOutputStream out) throws IOException {}
    }
    public static class Ext implements Externalizable {
        int y;
        public void writeExternal(ObjectOutput out) {}
        public void readExternal(ObjectInput in) {}
    }

    private static String id(Class c) {
        return "RMI:" + ObvUtil.processInvalidRepIdChars(c.getName()) + ":"
            + ObvUtil.getRepositoryIdSuffix(ClassDescriptor.lookup(c));
    }

    @Test
    public void hashAndSerialVersionMatchTheOrb() {
        Class[] classes = { Plain.class, Sub.class, Custom.class, Ext.class, Integer.class,
                            int[].class, Plain[][].class, javax.rmi.CORBA.ClassDesc.class,
                            String[].class, java.util.concurrent.TimeUnit.class };
        for (Class c : classes)
            assertEquals(RepositoryId.createForAnyType(c), id(c));
        assertEquals("RMI:com.syrorio.jbroker.GIOP.obv.ObvUtilTest\\U0024Ext:0000000000000001:"
                     + String.format("%016X", java.io.ObjectStreamClass.lookup(Ext.class).getSerialVersionUID()), id(Ext.class));
        assertEquals(true, ClassDescriptor.lookup(Custom.class).hasWriteObject());
        assertEquals(false, ClassDescriptor.lookup(Plain.class).hasWriteObject());
    }

    @Test
    public void escapesCharactersOutsideTheIdlSet() {
        String name = "a.B_c$D\\-\u00d7\u0107\u00e9x";
        assertEquals("a.B_c\\U0024D\\U005C\\U002D\\U00D7\\U0107\u00e9x", ObvUtil.processInvalidRepIdChars(name));
        assertEquals(RepositoryId.convertToISOLatin1(name), ObvUtil.processInvalidRepIdChars(name));
    }
}
