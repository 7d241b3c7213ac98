/*
 * Writes IDL files describing Java classes, one file per class, reached by recursing through every
 * type a class refers to. A call to generate first records the class in the shared
 * generatedClasses vector, so each class is written once per vector and reference cycles end.
 * Non-special classes then fill the three type tables, generate each collected type with a fresh
 * generator one level deeper, and finally write their own file. That file holds an include guard,
 * forward declarations for referenced types, includes for base and exception types, the nested
 * modules with a body chosen by the descriptor's kind, and trailing includes for referenced types.
 * The target must be set, by constructor or setClass, before generate runs.
 */
package com.syrorio.jbroker.tools.rmi2idl;

import com.syrorio.jbroker.GIOP.obv.ClassDescriptor;
import com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator;
import com.syrorio.jbroker.util.Formatter;
import com.syrorio.jbroker.util.StringUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.INTERNAL;

public class IDLGenerator implements CodeGenerator {

  /**
   * Target being generated; for a remote class that is not an interface this holds the stub type
   * instead.
   */
  private Class _class;
  private ClassDesc _desc;
  /**
   * Options shared with every nested generator; only the keys "destDir" (a File), "verbose" and
   * "valueMethods" are read, and the last two only for presence.
   */
  private Hashtable _params;
  /**
   * Shared across the whole recursion, so a class added by any nested generator is skipped by all
   * the others.
   */
  private Vector _generatedClasses;
  /**
   * Types used only by reference, such as parameter, return and field types; the three tables are
   * used as sets, with "" as a placeholder value.
   */
  private Hashtable _referenced;
  /**
   * Superclass, non-special interfaces and referenced arrays, which are written as includes before
   * the body.
   */
  private Hashtable _inherited;
  /**
   * Declared exceptions other than RemoteException and its subclasses.
   */
  private Hashtable _exceptions;

  private static final boolean _debug = false;

  public IDLGenerator() {
  }

  /**
   * Same as the no-argument constructor followed by setClass.
   */
  public IDLGenerator(Class target) {
    setClass(target);
  }

  /**
   * The descriptor is looked up after any stub substitution, so _desc matches the final _class.
   */
  public void setClass(Class target) {
    _class = target;
    if (Util.isRemote(_class) && !_class.isInterface()) {
      _class = Util.getStubType(_class);
    }
    _desc = ClassDesc.lookup(_class);
  }

  /**
   * The order of this array fixes the order of the special include lines written by generateIDL.
   */
  private static final Class[] _generatedSpecial = {
    Object.class,
    Serializable.class,
    Externalizable.class,
    Remote.class,
    Class.class,
  };

  /**
   * Top-level entry; nested types are generated at depth 1 and deeper.
   */
  public boolean generate(Hashtable params, Vector generatedClasses) {
    return generate(0, params, generatedClasses);
  }

  /**
   * Returns true when nothing needs writing or the class was already handled; any exception is
   * printed and turns the result into false rather than propagating.
   */
  public boolean generate(int depth, Hashtable params, Vector generatedClasses) {

    _params = params;
    _generatedClasses = generatedClasses;

    if (!Util.needsGeneration(_class)) {
      return true;
    }
    if (generatedClasses.contains(_class)) {
      return true;
    }
    // Recording the class before recursing is what stops A -> B -> A from looping: the second
    // visit to A hits the contains check above.
    generatedClasses.addElement(_class);

    boolean success = true;

    try {
      if (_class.isArray()) {
        // An array's component type is generated first; its result is combined into success, but
        // generation of the array itself continues even if it fails.
        success &= new IDLGenerator(_class.getComponentType()).generate(depth + 1, params, generatedClasses);
      }
      // Special classes get fixed content and skip type collection entirely.
      if (Util.isSpecial(_class)) {
        generateIDLForSpecial();
        return true;
      }
      // The three tables are instance fields, so collection must run before generateCollectedTypes
      // and generateIDL, which both read them.
      collectReferencedTypes();
      success &= generateCollectedTypes(depth);
      generateIDL(depth);
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
    return success;
  }

  private void collectReferencedTypes() {
    // Fresh tables per call, so a generator reused with setClass does not carry over types from an
    // earlier target.
    _inherited = new Hashtable(3);
    _referenced = new Hashtable(5);
    _exceptions = new Hashtable(5);

    if (_class.isArray() && Util.needsGeneration(_class.getComponentType())) {
      _referenced.put(_class.getComponentType(), "");
    }

    Class superclass = _class.getSuperclass();
    // Object as a superclass contributes no base.
    if (superclass != null && superclass != Object.class) {
      _inherited.put(superclass, "");
    }

    Class[] interfaces = _class.isArray() ? new Class[0] : _class.getInterfaces(); // not Cloneable for arrays
    for (int i= 0; i < interfaces.length; i++) {
      // Special interfaces are left out of the bases; they are included only if referenced.
      if (!Util.isSpecial(interfaces[i])) {
        _inherited.put(interfaces[i], "");
      }
    }

    // Constructor types count only for value types, and only when "valueMethods" is set and the
    // descriptor maps constructors, matching the cases in which generateConstructors writes
    // factories.
    if (_desc.isValueType() && _params.get("valueMethods") != null && _desc.mapConstructors()) {
      Constructor[] constructors = _desc.getConstructors();
      for (int i= 0; i < constructors.length; i++) {
        Constructor constructor = constructors[i];
        Class[] parameterTypes = constructor.getParameterTypes();
        for (int j= 0; j < parameterTypes.length; j++) {
          if (Util.needsGeneration(parameterTypes[j])) {
            _referenced.put(parameterTypes[j], "");
          }
        }
        Class[] exceptionTypes = constructor.getExceptionTypes();
        for (int j= 0; j < exceptionTypes.length; j++) {
          // RemoteException and its subclasses never appear in a raises clause, so they need no
          // file.
          if (!RemoteException.class.isAssignableFrom(exceptionTypes[j])) {
            _exceptions.put(exceptionTypes[j], "");
          }
        }
      }
    }

    if (_desc.isValueType() && _desc.mapDataMembers()) {
      Field[] dataMembers = _desc.getDataMembers();
      for (int i= 0; i < dataMembers.length; i++) {
        Class type = dataMembers[i].getType();
        if (Util.needsGeneration(type)) {
          _referenced.put(type, "");
        }
      }
    }

    // Remote and abstract types contribute their method types whenever methods are mapped; value
    // types contribute them only with "valueMethods".
    if (_desc.mapMethods() && (!_desc.isValueType() || _params.get("valueMethods") != null)) {
      MethodDesc[] methods = _desc.getMethods();
      for (int i= 0; i < methods.length; i++) {
        MethodDesc desc = methods[i];
        // Only public methods contribute types.
        if (!Modifier.isPublic(desc.getModifiers())) {
          continue;
        }
        Class returnType = desc.getReturnType();
        if (Util.needsGeneration(returnType)) {
          _referenced.put(returnType, "");
        }
        Class[] parameterTypes = desc.getParameterTypes();
        for (int j= 0; j < parameterTypes.length; j++) {
          if (Util.needsGeneration(parameterTypes[j])) {
            _referenced.put(parameterTypes[j], "");
          }
        }
        Class[] exceptionTypes = desc.getExceptionTypes();
        for (int j= 0; j < exceptionTypes.length; j++) {
          if (!RemoteException.class.isAssignableFrom(exceptionTypes[j])) {
            _exceptions.put(exceptionTypes[j], "");
          }
        }
      }
    }

    // A boxed sequence cannot be forward-declared, so an array is included at the top like a base.
    for (Enumeration e= _referenced.keys(); e.hasMoreElements(); ) {
      Class key = (Class) e.nextElement();
      if (key.isArray()) _inherited.put(key, "");
    }

    // A type that is included at the top, as a base, array or exception, must not also be
    // forward-declared and included again at the end, so it is dropped from _referenced. For
    // example, a Foo[] parameter ends up only in _inherited.
    for (Enumeration e= _inherited.keys(); e.hasMoreElements(); ) {
      Class key = (Class) e.nextElement();
      _referenced.remove(key);
    }

    for (Enumeration e= _exceptions.keys(); e.hasMoreElements(); ) {
      Class key = (Class) e.nextElement();
      _referenced.remove(key);
    }
  }

  /**
   * Stops at the first type that fails; later types in the table are not generated. Hashtable
   * enumeration order is unspecified, so the order of generation within a table can vary.
   */
  private boolean generateCollectedTypes(int depth, Hashtable types) {

    for (Enumeration e = types.keys(); e.hasMoreElements(); ) {
      Class key = (Class) e.nextElement();
      if (!new IDLGenerator(key).generate(depth + 1, _params, _generatedClasses)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Dependencies are generated in the order referenced, inherited, exceptions, before the caller
   * writes its own file.
   */
  private boolean generateCollectedTypes(int depth) {
    if (!generateCollectedTypes(depth, _referenced)) {
      return false;
    }
    if (!generateCollectedTypes(depth, _inherited)) {
      return false;
    }
    if (!generateCollectedTypes(depth, _exceptions)) {
      return false;
    }
    return true;
  }

  private void generateIDLForSpecial() throws Exception {
    // String and CORBA Object need no file of their own.
    if (_class == String.class ||
        _class == org.omg.CORBA.Object.class) {
      return;
    }
    // Output path is built from "destDir" and the descriptor's IDL file name; an existing file is
    // overwritten.
    File file = Util.getFile((File) _params.get("destDir"), _desc.getIDLFileName());
    if (_params.get("verbose") != null) {
      System.out.println("creating: " + file.getPath());
    }

    FileOutputStream fileOutputStream = new FileOutputStream(file);
    Formatter formatter = new Formatter(fileOutputStream);

    formatter.println("// " + new Date() + "\n");

    String[] tokens = _desc.getIDLNameTokens();
    Util.printIfndefAndDefine(formatter, _desc.getDefine());

    generateModulesStart(formatter, tokens);
    formatter.startBlock();

    // Each special class maps to a single typedef, except Class, which becomes a ClassDesc
    // valuetype holding codebase and repid strings.
    if (_class == Object.class) {
      formatter.println("typedef any _Object;");
    } else if (_class == Remote.class) {
      formatter.println("typedef Object Remote;");
    } else if (_class == Class.class) {
      formatter.println("#include \"orb.idl\"");
      formatter.println();
      formatter.println("valuetype ClassDesc {");
      formatter.startBlock();
      formatter.println();
      formatter.println("private ::CORBA::WStringValue codebase;");
      formatter.println("private ::CORBA::WStringValue repid;");
      formatter.println();
      formatter.endBlock();
      formatter.println("};");
      // The repository ID for ClassDesc is built from the serial version string of
      // javax.rmi.CORBA.ClassDesc rather than from _desc.
      ClassDescriptor classDescriptor = ClassDescriptor.lookup(javax.rmi.CORBA.ClassDesc.class);
      generateRMIRepositoryID(formatter, "ClassDesc", javax.rmi.CORBA.ClassDesc.class, classDescriptor.getSerialVersionStr());
    } else if (_class == Serializable.class) {
      formatter.println("typedef any Serializable;");
    } else if (_class == Externalizable.class) {
      formatter.println("typedef any Externalizable;");
    }

    formatter.endBlock();

    formatter.println();
    generateModulesEnd(formatter, tokens);
    formatter.println("#endif");

    formatter.flush();
    fileOutputStream.close();
  }

  /**
   * Writes the file for a non-special class from the tables filled by collectReferencedTypes.
   */
  private void generateIDL(int depth) throws Exception {

    File file = Util.getFile((File) _params.get("destDir"), _desc.getIDLFileName());
    if (_params.get("verbose") != null) {
      System.out.println("creating: " + file.getPath());
    }

    FileOutputStream fileOutputStream = new FileOutputStream(file);
    Formatter formatter = new Formatter(fileOutputStream);

    formatter.println("// " + new Date() + "\n");

    String[] tokens = _desc.getIDLNameTokens();
    Util.printIfndefAndDefine(formatter, _desc.getDefine());

    // Referenced types are only forward-declared here, skipping the class itself, so this body can
    // name them before their full definitions are included.
    for (Enumeration e= _referenced.keys(); e.hasMoreElements(); ) {
      Class key = (Class) e.nextElement();
      if (key == _class) {
        continue;
      }
      generateForwardDeclaration(formatter, key);
    }

    formatter.println("#include \"orb.idl\"");
    // Special types are included in _generatedSpecial order and only when referenced; they are
    // excluded from the trailing includes below.
    for (int i = 0; i < _generatedSpecial.length; i++) {
      if (_referenced.get(_generatedSpecial[i]) != null) {
        formatter.println(getIncludeString(_generatedSpecial[i]));
      }
    }
    generateIncludes(formatter, _inherited);
    generateIncludes(formatter, _exceptions);

    formatter.println();
    generateModulesStart(formatter, tokens);
    formatter.startBlock();

    // An array becomes a boxed sequence valuetype named by the last name token, with its component
    // type's IDL name as the element.
    if (_class.isArray()) {
      formatter.println("valuetype " + tokens[tokens.length-1] + " sequence<" + Util.getIDLName(_class.getComponentType()) + ">;");
      generateRMIRepositoryID(formatter, tokens[tokens.length - 1], _class, ClassDesc.lookup(_class).getRepositoryId());
    } else {
      switch (_desc.getType()) {
        case ClassDesc.IDL_ENTITY:
          generateIDLForIDLEntity(formatter);
          break;
        case ClassDesc.REMOTE:
          generateIDLForRemote(formatter);
          break;
        case ClassDesc.ABSTRACT_INTERFACE:
          generateIDLForAbstractInterface(formatter);
          break;
        case ClassDesc.VALUETYPE:
        case ClassDesc.ABSTRACT_VALUETYPE:
        case ClassDesc.CUSTOM_VALUETYPE:
          generateIDLForValueType(formatter);
          break;
        case ClassDesc.EXCEPTION:
          generateIDLForException(formatter);
          break;
        // Any descriptor kind outside those handled above raises a CORBA INTERNAL, which generate
        // catches and reports as failure.
        default:
          throw new INTERNAL();
      }
    }
    formatter.endBlock();

    formatter.println();
    generateModulesEnd(formatter, tokens);
    // Full definitions of referenced types are included after the modules close; a blank line
    // follows only when at least one include was written.
    if (generateIncludes(formatter, _referenced, _generatedSpecial)) {
      formatter.println();
    }
    formatter.println("#endif");

    formatter.flush();
    fileOutputStream.close();
  }

  void generateIDLForValueType(Formatter formatter) {
    // Whether value methods are written depends only on the presence of "valueMethods".
    generateIDLForValueType(formatter, _params.get("valueMethods")!=null);
  }

  void generateIDLForValueType(Formatter formatter, boolean generateMethods) {
    String[] tokens = _desc.getIDLNameTokens();

    int count;
    // The keyword prefix comes from the kind: custom, abstract, or, for an exception, custom when
    // its serialization descriptor reports a writeObject.
    switch (_desc.getType()) {
      case ClassDesc.CUSTOM_VALUETYPE:
        formatter.print("custom ");
        break;
      case ClassDesc.ABSTRACT_VALUETYPE:
        formatter.print("abstract ");
        break;
      case ClassDesc.EXCEPTION: // custom when it or a superclass has writeObject (java.lang.Throwable)
        if (ClassDescriptor.lookup(_class).hasWriteObject()) formatter.print("custom ");
        break;
    }

    tokens = _desc.getValueIDLNameTokens();
    formatter.print("valuetype " + Util.applyNameRules(tokens[tokens.length - 1]));

    count = 0;
    Class[] valueClasses = _desc.getInheritedValues();
    // Bases are separated by ", " after the first " : ".
    for (int i = 0; i < valueClasses.length; i++, count++) {
      formatter.print(count == 0 ? " : " : ", ");
      formatter.print(ClassDesc.lookup(valueClasses[i]).getValueIDLName());
    }

    Class[] interfaceClasses = _desc.getSupportedValues();
    for (int i = 0; i < interfaceClasses.length; i++, count++) {
      // The choice keys on i, not count, so the first supported interface opens " supports " even
      // after bases were written.
      formatter.print(i == 0 ? " supports " : ", ");
      formatter.print(ClassDesc.lookup(interfaceClasses[i]).getIDLName());
    }

    formatter.println(" {");
    formatter.startBlock();

    // With methods the body order is factories, constants, data members, methods; without them
    // only constants and data members.
    if (generateMethods) {
      generateConstructors(formatter);
      generateConstants(formatter);
      generateDataMembers(formatter);
      generateMethods(formatter);
    } else {
      generateConstants(formatter);
      generateDataMembers(formatter);
    }

    formatter.endBlock();
    formatter.println("};");
    generateRMIRepositoryID(formatter, tokens[tokens.length - 1], _class, _desc.getRepositoryId());
  }

  void generateIDLForIDLEntity(Formatter formatter) {
    // The box wraps the fully scoped Java name, e.g. class a.b.C gives "valuetype <last IDL token>
    // ::a::b::C;".
    String[] tokens = _desc.getIDLNameTokens();
    formatter.print("valuetype ");
    formatter.print(tokens[tokens.length - 1]);
    formatter.print(" ");
    tokens = StringUtil.tokens(_class.getName(), ".");
    for (int i = 0; i < tokens.length; i++) {
      formatter.print("::" + tokens[i]);
    }
    formatter.println(";");
    generateRMIRepositoryID(formatter, tokens[tokens.length-1], _class, _desc.getRepositoryId());
  }

  /**
   * An exception yields two definitions: its valuetype, and an IDL exception whose single member
   * "value" has that valuetype.
   */
  void generateIDLForException(Formatter formatter) {
    generateIDLForValueType(formatter);
    formatter.println();

    String[] exceptionTokens = _desc.getIDLNameTokens();
    String[] valueTokens = _desc.getValueIDLNameTokens();

    formatter.println("exception " + Util.applyNameRules(exceptionTokens[exceptionTokens.length - 1]) + " {");
    formatter.startBlock();
    formatter.println(Util.applyNameRules(valueTokens[valueTokens.length - 1]) + " value;");
    formatter.endBlock();
    formatter.println("};");
  }

  void generateIDLForAbstractInterface(Formatter formatter) {
    String[] tokens = _desc.getIDLNameTokens();

    formatter.print("abstract interface " + Util.applyNameRules(tokens[tokens.length - 1]));

    // Each direct abstract interface becomes a base, separated by ", " after the first " : ".
    Class[] interfaceClasses = _desc.getDirectAbstractInterfaces();
    int count = 0;
    for (int i = 0; i < interfaceClasses.length; i++, count++) {
      formatter.print(count == 0 ? " : " : ", ");
      formatter.print(ClassDesc.lookup(interfaceClasses[i]).getIDLName());
    }

    formatter.println(" {");
    formatter.startBlock();

    generateConstants(formatter);
    generateMethods(formatter);

    formatter.endBlock();
    formatter.println("};");
    generateRMIRepositoryID(formatter, tokens[tokens.length - 1], _class, _desc.getRepositoryId());
  }

  void generateIDLForRemote(Formatter formatter) {
    String[] tokens = _desc.getIDLNameTokens();

    formatter.print("interface " + Util.applyNameRules(tokens[tokens.length - 1]));

    Class[] interfaceClasses = _desc.getDirectRemoteInterfaces();
    int count = 0;
    // The class itself is skipped in its own base list, and count grows only when a base is
    // printed, so the separators stay correct across the skip and the abstract interfaces that
    // follow.
    for (int i = 0; i < interfaceClasses.length; i++) {
      if (interfaceClasses[i] == _class) {
        continue;
      }
      formatter.print(count == 0 ? " : " : ", ");
      formatter.print(ClassDesc.lookup(interfaceClasses[i]).getIDLName());
      count++;
    }

    interfaceClasses = _desc.getDirectAbstractInterfaces();
    for (int i= 0; i < interfaceClasses.length; i++, count++) {
      formatter.print(count == 0 ? " : " : ", ");
      formatter.print(ClassDesc.lookup(interfaceClasses[i]).getIDLName());
    }

    formatter.println(" {");
    formatter.startBlock();

    generateConstants(formatter);
    generateMethods(formatter);

    formatter.endBlock();
    formatter.println("};");
    generateRMIRepositoryID(formatter, tokens[tokens.length - 1], _class, _desc.getRepositoryId());
  }

  static void generateRMIRepositoryID(Formatter formatter, String name, Class type, String repId) {
    if (repId != null) {
      formatter.println();
      formatter.println("#pragma ID " + Util.applyNameRules(name) + " \"RMI:" + Util.processInvalidRepIdChars(type.getName()) + ":" + repId + "\"");
    }
  }

  void generateConstructors(Formatter formatter) {
    if (_desc.mapConstructors()) {
      Constructor[] constructors = _desc.getConstructors();
      for (int i= 0; i < constructors.length; i++) {
        formatter.println();
        // A single constructor becomes plain "create"; with two or more, each name gets the
        // mangled parameter suffix so the factories stay distinct.
        formatter.print("factory create" + (constructors.length > 1 ? Util.mangleParms(constructors[i].getParameterTypes()) : ""));
        generateParametersAndExceptions(formatter, constructors[i].getParameterTypes(), constructors[i].getExceptionTypes());
        formatter.println(";");
      }
    }
  }

  void generateConstants(Formatter formatter) {
    if (_desc.mapConstants()) {
      Field[] constants = _desc.getConstants();
      // Values are read with get(null), as for static fields. A failed read is printed and
      // generation continues with the next constant.
      for (int i= 0; i < constants.length; i++) {
        formatter.println();
        Class type = constants[i].getType();
        formatter.print("const " + Util.getConstantIDLName(type) + " " + Util.applyNameRules(constants[i].getName()) + " = ");
        try {
          if (type == String.class) {
            // Strings and chars are written as wide literals, booleans as TRUE or FALSE, and other
            // types by their toString form.
            formatter.println("L\"" + constants[i].get(null) + "\";");
          } else if (type == Character.TYPE) {
            formatter.println("L'" + constants[i].get(null) + "';");
          } else if (type == Boolean.TYPE) {
            boolean bvalue= ((Boolean) constants[i].get(null)).booleanValue();
            formatter.println((bvalue ? "TRUE" : "FALSE") + ";");
          } else {
            formatter.println(constants[i].get(null) + ";");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  void generateDataMembers(Formatter formatter) {
    if (_desc.mapDataMembers()) {
      Field[] dataMembers = _desc.getDataMembers();
      for (int i= 0; i < dataMembers.length; i++) {
        formatter.println();
        // Visibility is carried over as public or private only.
        formatter.print(Modifier.isPublic(dataMembers[i].getModifiers()) ? "public " : "private ");
        formatter.println(Util.getIDLName(dataMembers[i].getType()) + " " + Util.applyNameRules(dataMembers[i].getName()) + ";");
      }
    }
  }

  void generateMethods(Formatter formatter) {
    if (_desc.mapMethods()) {
      MethodDesc[] methods = _desc.getMethods();
      for (int i= 0; i < methods.length; i++) {
        MethodDesc desc = methods[i];
        // Each attribute is written once, from its getter; setter methods produce no output, and
        // the read-only check is made against the full method list.
        if (desc.isAttribute()) {
          if (desc.isAttributeGetMethod()) {
            formatter.println();
            if (MethodDesc.isReadOnlyAttribute(desc, methods)) {
              formatter.print("readonly ");
            }
            formatter.println("attribute " + Util.getIDLName(desc.getReturnType()) + " " + desc.getAttributeName() + ";");
          }
        } else {
          formatter.println();
          formatter.print(Util.getIDLName(desc.getReturnType()) + " " + desc.getName());
          generateParametersAndExceptions(formatter, desc.getParameterTypes(), desc.getExceptionTypes());
          formatter.println(";");
        }
      }
    }
  }

  /**
   * Parameters are all "in" and named arg0, arg1, and so on. For example, (T0, T1) throwing
   * RemoteException and E gives "(in T0 arg0, in T1 arg1) raises(E)"; with only remote exceptions
   * there is no raises clause.
   */
  void generateParametersAndExceptions(Formatter formatter, Class[] parms, Class[] exceps) {
    formatter.print("(");
    for (int i= 0; i < parms.length; i++) {
      if (i != 0) {
        formatter.print(", ");
      }
      formatter.print("in " + Util.getIDLName(parms[i]) + " arg" + i);
    }
    formatter.print(")");
    int count= 0;
    for (int i= 0; i < exceps.length; i++) {
      if (!RemoteException.class.isAssignableFrom(exceps[i])) {
        if (count == 0) {
          formatter.print(" raises(");
        } else {
          formatter.print(", ");
        }
        formatter.print(Util.getIDLName(exceps[i]));
        count++;
      }
    }
    if (count > 0) {
      formatter.print(")");
    }
  }

  /**
   * The declaration is wrapped in an ifndef on the target's define, so it is skipped once the full
   * definition has been seen. Special types get none.
   */
  void generateForwardDeclaration(Formatter formatter, Class targetClass) {
    ClassDesc targetDesc = ClassDesc.lookup(targetClass);
    if (targetDesc.isSpecial())
      return;
    Util.printIfndef(formatter, targetDesc.getDefine());
    String[] tokens = targetDesc.getIDLNameTokens();
    generateModulesStart(formatter, tokens);
    formatter.startBlock();
    switch (targetDesc.getType()) {
      case ClassDesc.REMOTE:
        formatter.print("interface ");
        break;
      case ClassDesc.VALUETYPE:
        formatter.print("valuetype ");
        break;
      case ClassDesc.ABSTRACT_VALUETYPE:
        formatter.print("abstract valuetype ");
        break;
      case ClassDesc.ABSTRACT_INTERFACE:
        formatter.print("abstract interface ");
        break;
      case ClassDesc.CUSTOM_VALUETYPE:
        formatter.print("custom valuetype ");
        break;
    }
    formatter.println(Util.applyNameRules(tokens[tokens.length - 1]) + ";");
    formatter.endBlock();
    generateModulesEnd(formatter, tokens);
    formatter.println("#endif");
    formatter.println();
  }

  /**
   * Closes one module for every token except the last, e.g. tokens {a, b, C} close two modules,
   * and then adds a blank line.
   */
  void generateModulesEnd(Formatter formatter, String[] tokens) {
    for (int i= 0; i < tokens.length - 1; i++) {
      formatter.println("};");
    }
    if (tokens.length > 1) {
      formatter.println();
    }
  }

  /**
   * Opens one module per token except the last, the type's own name, applying the name rules to
   * each.
   */
  void generateModulesStart(Formatter formatter, String[] tokens) {
    for (int i= 0; i < tokens.length - 1; i++) {
      formatter.println("module " + Util.applyNameRules(tokens[i]) + " {");
    }
    if (tokens.length > 1) {
      formatter.println();
    }
  }

  /**
   * Compares by identity, which is how Class objects are matched throughout this generator.
   */
  boolean containsClass(Class target, Class[] except) {
    for (int i = 0; i < except.length; i++) {
      if (except[i] == target) {
        return true;
      }
    }
    return false;
  }

  /**
   * Skips the class itself and any class in except, and reports whether any include line was
   * written.
   */
  boolean generateIncludes(Formatter formatter, Hashtable table, Class[] except) {
    boolean generated = false;
    for (Enumeration e= table.keys(); e.hasMoreElements(); ) {
      Class item = (Class) e.nextElement();
      if (item == _class) {
        continue;
      }
      if (containsClass(item, except)) {
        continue;
      }
      formatter.println(getIncludeString(item));
      generated = true;
    }
    return generated;
  }

  void generateIncludes(Formatter formatter, Hashtable table) {
    generateIncludes(formatter, table, new Class[0]);
  }

  /**
   * Joins the IDL name tokens with "/", e.g. {a, b, C} gives #include "a/b/C.idl".
   */
  String getIncludeString(Class type) {
    String[] tokens = ClassDesc.lookup(type).getIDLNameTokens();
    String includeString = "#include \"";
    for (int i= 0; i < tokens.length; i++) {
      if (i != 0) {
        includeString += "/";
      }
      includeString += tokens[i];
    }
    return includeString + ".idl\"";
  }
}
