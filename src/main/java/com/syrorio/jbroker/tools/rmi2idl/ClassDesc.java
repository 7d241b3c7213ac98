package com.syrorio.jbroker.tools.rmi2idl;

import com.syrorio.jbroker.GIOP.obv.ClassDescriptor;
import com.syrorio.jbroker.GIOP.obv.ObvUtil;
import com.syrorio.jbroker.util.JavaVMUtil;
import com.syrorio.jbroker.util.StringUtil;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.portable.IDLEntity;
import org.omg.CORBA.portable.ValueBase;

/**
 * Describes how one Java class maps to IDL. Instances are shared per Class through lookup() and
 * cache each derived value or list on first use.
 */
public class ClassDesc {

    /*
     * Instance Variables
     */

    private Class _cl;                 // The class that this instance describes
    /**
     * Set by computeType at construction unless setType overrides it later.
     */
    private int _type;                 // Type (one of the type constants below)
    private String _idlFileName;       // Name of the IDL file that contains this class
    private String _idlName;           // Fully-qualified IDL name of this class
    private String _valueIdlName;      // Fully-qualified IDL name of the valuetype of this class
    private String _define;            // #ifdef-style define for this IDL fragment
    private String[] _nameTokens;      // Tokens of the IDL file name

    private String[] _valueNameTokens; // Tokens of the valuetype's IDL file name
    private String _repId;             // The RepositoryId of this class

    private MethodDesc[] _methods;     // Cached list of methods
    private Constructor[] _ctors;      // Cached list of constructors
    private Field[] _constants;        // Cached list of constants
    private Field[] _dataMembers;      // Cached list of data members (valuetypes)
    private Class[] _directRemotes;    // Cached list of zero or more direct remote interfaces
    private Class[] _directAbstracts;  // Cached list of zero or more direct abstract interfaces
    private Class[] _inheritedValues;  // Cached list of zero or more inherited valuetypes
    private Class[] _supportedValues;  // Cached list of zero or more supported abstract interfaces


    /**
     * Holds one ClassDesc per Class; entries are never removed.
     */
    private final static Hashtable _descriptors = new Hashtable(19);

    /*
     * Constant flags involved with determining what type of a mapping a
     * class has. See computeType() for an explanation of how to determine
     * the type of a class.
     */

    private static final int psfMask = 
        Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;

    static final int SPECIAL = 1;
    static final int REMOTE = 2;
    static final int CORBA_OBJECT = 3;
    static final int ABSTRACT_INTERFACE = 4;
    static final int CUSTOM_VALUETYPE = 5;
    static final int VALUETYPE = 6;
    static final int ABSTRACT_VALUETYPE = 7;
    static final int FORWARD_GENERATED = 8;
    static final int EXCEPTION = 9;
    static final int IDL_ENTITY = 10;

    // INTERFACE shares the value of REMOTE
    static final int INTERFACE = REMOTE;

    private ClassDesc(Class cl) {

        _cl = cl;
        // Computed before anything else is cached, so every later lazy value is derived under this
        // type unless setType changes it first.
        _type = computeType();
        _idlFileName = Util.getIDLFileName(_cl);

        // org.omg.CORBA.Object maps to the IDL Object type
        if (cl == org.omg.CORBA.Object.class) {
            // Preset so that getIDLName and getValueIDLName skip the token-based construction for
            // this class.
            _valueIdlName = "Object";
            _idlName= "Object";
        }
    }

    /**
     * Creates and caches a descriptor on the first request, so later calls for the same Class
     * return the same instance.
     */
    public static ClassDesc lookup(Class cl) {
        ClassDesc desc = (ClassDesc) _descriptors.get(cl);
        if (desc == null) {
            desc = new ClassDesc(cl);
            _descriptors.put(cl, desc);
        }
        return desc;
    }


    boolean isInterfaceType() {
        return getType() == INTERFACE || getType() == ABSTRACT_INTERFACE;
    }

    /**
     * EXCEPTION counts as a value type, so exception classes get data members, inherited values
     * and supported values.
     */
    boolean isValueType() {
        return getType() == VALUETYPE ||
            getType() == EXCEPTION ||
            getType() == CUSTOM_VALUETYPE ||
            getType() == ABSTRACT_VALUETYPE;
    }

    boolean isSpecial() {
        return getType() == SPECIAL;
    }

    /*
     * NOTE: The order of these tests is significant; the first
     * matching test decides the type.
     */

    private int computeType() {
        // Remote is tested before CORBA Object, so a class that is both is REMOTE.
        if (Util.isSpecial(_cl)) {
            return SPECIAL;
        } else if (Remote.class.isAssignableFrom(_cl)) {
            return REMOTE;
        } else if (org.omg.CORBA.Object.class.isAssignableFrom(_cl)) {
            return CORBA_OBJECT;
        } else if ((_cl.isInterface() && IDLEntity.class.isAssignableFrom(_cl)) ||
                 (!(_cl.isInterface()) && IDLEntity.class.isAssignableFrom(_cl) &&
                  ValueBase.class.isAssignableFrom(_cl))) {
            // FORWARD_GENERATED covers IDLEntity interfaces and classes that are both IDLEntity
            // and ValueBase. IDLEntity classes without ValueBase fall to IDL_ENTITY below.
            return FORWARD_GENERATED;
        } else if (!(_cl.isInterface()) && IDLEntity.class.isAssignableFrom(_cl)) {
            return IDL_ENTITY;
        } else if (Util.isException(_cl)) {
            // Exceptions are tested before serializability, so a serializable exception is always
            // EXCEPTION.
            return EXCEPTION;
        } else if(Util.isMappedToAbstractInterface(_cl)) {
            return ABSTRACT_INTERFACE;
        } else if (Util.isSerializable(_cl)) {
            // A class that is Externalizable, or whose class descriptor reports writeObject, is a
            // custom value.
            if (Util.isExternalizable(_cl) ||
                ClassDescriptor.lookup(_cl).hasWriteObject()) {
                return CUSTOM_VALUETYPE;
            } else {
                return VALUETYPE;
            }
        } else {
            // Anything left over maps to an abstract valuetype.
            return ABSTRACT_VALUETYPE;
        }
    }

    Class getDescClass() {
        return _cl;
    }

    int getType() {
        return _type;
    }

    void setType(int type) {
        // Changes only the type; names, lists and the repository id already cached keep the values
        // derived under the old type.
        _type = type;
    }

    /**
     * The name of the valuetype that carries this class. It differs from getIDLName only for an
     * exception, whose IDL exception name ends in "Ex" while its valuetype keeps the class name.
     */
    String getValueIDLName() {
        // Each token gets a leading "::" after the name rules. Tokens {"a","B"} give "::a::B" if
        // the rules leave them unchanged; no tokens give "".
        if (_valueIdlName == null) {
            _valueIdlName = "";
            String[] nt = getValueIDLNameTokens();
            for (int i = 0; i < nt.length; i++) {
                _valueIdlName += ("::" + Util.applyNameRules(nt[i]));
            }
        }

        return _valueIdlName;
    }

    String[] getValueIDLNameTokens() {

        if (_valueNameTokens == null) {
            _valueNameTokens = StringUtil.tokens(Util.getIDLFileName(_cl, true), ".");
        }

        return _valueNameTokens;
    }

    public String getIDLName() {
        if (_idlName == null) {
            _idlName = "";
            String[] nt = getIDLNameTokens();

            for (int i = 0; i < nt.length; i++) {
                _idlName += ("::" + Util.applyNameRules(nt[i]));
            }
        }

        return _idlName;
    }

    String getIDLFileName() {
        return _idlFileName;
    }

    /**
     * The IDL file name split on '.'.
     */

    String[] getIDLNameTokens() {
        // getIDLName and getDefine both derive from these tokens.
        if (_nameTokens == null) {
            _nameTokens = StringUtil.tokens(getIDLFileName(), ".");
        }

        return _nameTokens;
    }

    public String getRepositoryId() {
        if (_repId == null) {
            // The result is cached once it is non-null, under the type in effect at that call.
            switch (getType()) {
            case REMOTE:
            case CORBA_OBJECT:
            case ABSTRACT_INTERFACE:
            case ABSTRACT_VALUETYPE:
                // All interface-like types share this fixed value.
                _repId = "0000000000000000";
                break;            
            case CUSTOM_VALUETYPE:
            case VALUETYPE:
            case EXCEPTION:
            case IDL_ENTITY:
                // A type that is not serializable leaves _repId null, so null is returned and the
                // switch runs again on each call.
                if (Util.isSerializable(_cl)) {
                    _repId = ObvUtil.getRepositoryIdSuffix(ClassDescriptor.lookup(_cl));
                }
                break;
            // SPECIAL and FORWARD_GENERATED have no repository id here and raise INTERNAL.
            default:
                throw new INTERNAL();
            }
        }

        return _repId;
    }

    String getDefine() {
        if (_define == null) {
            _define = Util.getDefine(getIDLNameTokens());
        }

        return _define;
    }

    /**
     * Constructors, constants and data members are mapped for every type.
     */
    boolean mapConstructors() {
        return true;
    }

    boolean mapConstants() {
        return true;
    }

    boolean mapDataMembers() {
        return true;
    }

    boolean mapMethods() {
        // Remote classes (as opposed to remote interfaces) get no methods
        if (getType() == INTERFACE && !_cl.isInterface()) {
            return false;
        } else {
            return true;
        }
    }

    boolean checkModifiers(int modifiers, int bitMask) {
        // & binds tighter than ^, so this is true only when every mask bit is set. With
        // PUBLIC|STATIC|FINAL (0x19), public static final gives 0x19 ^ 0x19 = 0, which is true;
        // public static (0x09) gives 0x10, which is false.
        return (modifiers & bitMask ^ bitMask) == 0;
    }

    boolean isConstant(Field f) {
        return checkModifiers(f.getModifiers(), psfMask);
    }

    Field[] getDataMembers() {
        // Only value types have data members; any other type raises INTERNAL.
        if (!isValueType()) {
            throw new INTERNAL();
        }

        if (_dataMembers == null) {
            Field[]  allFields;

            boolean pruneDataMembers = false;

            // Externalizable is tested first because it extends Serializable. Its declared fields
            // are pruned to public ones.
            if (Util.isExternalizable(_cl)) {
                allFields = _cl.getDeclaredFields();
                pruneDataMembers = true;
            } else if (Util.isSerializable(_cl)) {
                allFields = ClassDescriptor.lookup(_cl).getReflectedFields();
            } else {
                // Value types that are not serializable have no data members.
                _dataMembers = new Field[0];
                return _dataMembers;
            }

            // For custom value types only public fields are kept;
            // static and transient fields are never data members.

            if (getType() == CUSTOM_VALUETYPE) {
                pruneDataMembers = true;
            }

            Vector declaredDataMembers = new Vector();

            for (int i = 0; i < allFields.length; i++) {
                int mod = allFields[i].getModifiers();
                if ((pruneDataMembers == false || checkModifiers(mod, Modifier.PUBLIC) == true) &&
                    (Modifier.isTransient(mod) == false) &&
                    (Modifier.isStatic(mod) == false)) {
                    declaredDataMembers.addElement(allFields[i]);
                }
            }

            _dataMembers = Util.toFieldArray(declaredDataMembers);
        }
        return _dataMembers;
    }

    Constructor[] getConstructors() {

        if (_ctors == null) {
            Constructor[] allCtors = _cl.getConstructors();
            Vector publicCtors = new Vector();
            for (int i = 0; i < allCtors.length; i++) {
                if (Modifier.isPublic(allCtors[i].getModifiers())) {
                    publicCtors.addElement(allCtors[i]);
                }
            }

            _ctors = new Constructor[publicCtors.size()];

            for (int i = 0; i < _ctors.length; i++) {
                _ctors[i] = (Constructor) publicCtors.elementAt(i);
                if (JavaVMUtil.isPost11()) {
                    _ctors[i].setAccessible(true);
                }
            }
        }

        return _ctors;
    }

    Field[] getConstants() {

        if (_constants == null) {
            // Declared fields only, so constants inherited from superclasses or interfaces are not
            // listed.
            Field[] allFields = _cl.getDeclaredFields();
            Vector declaredConstants = new Vector();

            // Constants are public static final String or primitive fields
            for (int i = 0; i < allFields.length; i++) {
                Class fieldClass = allFields[i].getType();
                if ((fieldClass == String.class) ||
                    fieldClass.isPrimitive()) {
                    if (isConstant(allFields[i])) {
                        declaredConstants.addElement(allFields[i]);
                    }
                }
            }

            _constants = Util.toFieldArray(declaredConstants);
        }

        return _constants;
    }

    MethodDesc[] getMethods() {
        if (_methods == null) {
            _methods = MethodDesc.getMethods(_cl);
        }

        return _methods;
    }

    Class[] getInheritedValues() {
        if (!isValueType()) {
            throw new INTERNAL();
        }

        if (_inheritedValues == null) {
            Class superclass = _cl.getSuperclass();
            Class[] ifaces = _cl.getInterfaces();

            Vector inheritedVts = new Vector();

            // java.lang.Object is never listed, and a null superclass is skipped.
            if (superclass != null &&
                superclass != Object.class) {
                inheritedVts.addElement(superclass);
            }

            // Serializable and Externalizable are skipped. Abstract interfaces go to
            // getSupportedValues instead, so the two methods split the remaining interfaces
            // between them.
            for (int i = 0; i < ifaces.length; i++) {
                if ((ifaces[i] !=  Serializable.class) &&
                    (ifaces[i] !=  Externalizable.class) &&
                     ClassDesc.lookup(ifaces[i]).getType() != ABSTRACT_INTERFACE) {
                    inheritedVts.addElement(ifaces[i]);
                }
            }

            _inheritedValues = Util.toClassArray(inheritedVts);
        }
        return _inheritedValues;
    }

    Class[] getSupportedValues() {
        if (!isValueType()) {
            throw new INTERNAL();
        }

        if (_supportedValues == null) {
            Class[] ifaces = _cl.getInterfaces();

            Vector supportedVts = new Vector();

            // This is the complement of getInheritedValues: only interfaces typed
            // ABSTRACT_INTERFACE are kept. Looking up each interface creates its descriptor if it
            // does not exist yet.
            for (int i = 0; i < ifaces.length; i++) {
                if ((ifaces[i] !=  Serializable.class) &&
                    (ifaces[i] !=  Externalizable.class) &&
                    ClassDesc.lookup(ifaces[i]).getType() == ABSTRACT_INTERFACE) {
                    supportedVts.addElement(ifaces[i]);
                }
            }
            _supportedValues = Util.toClassArray(supportedVts);
        }

        return _supportedValues;
    }

    Class[] getDirectAbstractInterfaces() {

        if (!isInterfaceType()) {
            throw new INTERNAL();
        }

        if (_directAbstracts == null) {
            // getInterfaces returns only the directly declared interfaces, so abstract interfaces
            // inherited through them are not listed.
            Class[] allIfaces = _cl.getInterfaces();
            Vector abstractIfaces = new Vector();
            for (int i = 0; i < allIfaces.length; i++) {
                ClassDesc ifaceDesc = ClassDesc.lookup(allIfaces[i]);
                if (ifaceDesc.getType() == ABSTRACT_INTERFACE) {
                    abstractIfaces.addElement(allIfaces[i]);
                }
            }

            _directAbstracts = Util.toClassArray(abstractIfaces);
        }

        return _directAbstracts;
    }

    Class[] getDirectRemoteInterfaces() {

        if (!isInterfaceType()) {
            throw new INTERNAL();
        }

        if (_directRemotes == null) {
            _directRemotes = Util.remotes((_cl.getInterfaces()));
        }

        return _directRemotes;
    }
}
