/*
 * Generates the Java source for one IDL value type. generate() writes the holder and the helper,
 * then one of three files: an interface for an abstract value, an abstract class with state,
 * marshalling and truncatable ids for a concrete value, or a box class for a value boxing a
 * primitive. It then writes the factory files and any operation members. The constructor caches
 * the AST pieces and builds the import table once, and every writer opens, flushes and closes its
 * own stream from the Environment. This object is also passed to Util.generateHelper as the
 * HelperGenerator, and its generateRead, generateWrite, generateType and generateAdditionalStuff
 * methods emit helper code that uses the helper's id(), _is, _os and _instance.
 */
package com.syrorio.jbroker.tools.idl2java.generators.base;

import com.syrorio.jbroker.tools.idl2java.ast.ASTDeclarator;
import com.syrorio.jbroker.tools.idl2java.ast.ASTExcept;
import com.syrorio.jbroker.tools.idl2java.ast.ASTInterface;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTOperation;
import com.syrorio.jbroker.tools.idl2java.ast.ASTParam;
import com.syrorio.jbroker.tools.idl2java.ast.ASTStateMember;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.ast.ASTValue;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.dynamic.OperationGenerator;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;
import java.util.Vector;

public class ValueGenerator
extends NodeGenerator implements HelperGenerator {
    private ASTValue _value;
    private Hashtable _imports;
    private ASTStateMember[] _members;
    private ASTOperation[] _operations;
    private ASTOperation[] _factoryOps;
    private ASTValue[] _inherits;
    private ASTInterface[] _supports;
    private ASTValue _concreteParent;
    /**
     * Filled from the same getStateMembers() call as _members; the marshalling and field code
     * reads this array, while generateType reads _members.
     */
    private ASTStateMember[] _stateMembers;
    /**
     * Only assigned when the value is boxed; it stays false for every other value.
     */
    private boolean _isprimitiveBoxed;
    private boolean _isBoxed;
    private ASTType _boxType;
    /**
     * The Java type that holders, helpers and marshalling casts use. It is the generated type name
     * except for a box of a non-primitive type, where it becomes that type's own Java mapping.
     */
    private String _javaType;
    private String _helper;
    private String _helperFullName;
    private String _factoryName;
    private String _fullFactoryName;
    private String _defaultfactory;
    private String _fullDefaultfactory;
    private static final boolean _debug = false;

    public ValueGenerator(ASTNode astNode) {
        super(astNode);
        _value = (ASTValue)_node;
        _members = _value.getStateMembers();
        _operations = _value.getOperations();
        _factoryOps = _value.getFactoryOperations();
        _inherits = _value.getInheritedValueTypes();
        _supports = _value.getSupportedInterfaces();
        _concreteParent = _value.getConcreteInheritedValue();
        _stateMembers = _value.getStateMembers();
        // The factory interface, default factory and helper names all derive from _typeName, so
        // the generated files share one naming scheme within _pkgName.
        _factoryName = _typeName+"ValueFactory";
        _fullFactoryName = Util.getFullName(_pkgName, _factoryName);
        _defaultfactory = _typeName + "DefaultFactory";
        _helper = Util.getHelperName(_typeName);
        _helperFullName = Util.getHelperName(_fullTypeName);

        _isBoxed = _value.isBoxed();
        _javaType = _fullTypeName;
        _boxType = _value.getBoxType();
        // A box whose content maps to a Java primitive keeps its own generated class with a public
        // value field. Any other box is represented directly by its content's Java type, so no box
        // class is written for it.
        if (_isBoxed) {
            _isprimitiveBoxed = _boxType.isMappedToJavaPrimitiveType();
            if (!_isprimitiveBoxed)
                _javaType = Util.toJavaType(_value.getBoxType());
        }
        
        // Runs last because it reads the operation, inheritance, support and state arrays filled
        // above.
        computeImports();
    }


    /**
     * Starts a new table on every call, so calling it again rebuilds the imports rather than
     * adding to them. Inherited values and supported interfaces are not ASTType nodes, so each is
     * wrapped in a temporary ASTType so that Util.addImports can treat it like any other type
     * reference.
     */
    protected void computeImports() {
        _imports = new Hashtable();
        computeImports(_operations);
        computeImports(_factoryOps);
        if (_inherits != null) {
            for (int i = 0; i < _inherits.length; i++) {
                ASTType astType = new ASTType(null);
                astType.setValue(_inherits[i]);
                Util.addImports(astType, _imports);
            }
        }
        if (_supports != null) {
            for (int i = 0; i < _supports.length; i++) {
                ASTType astType = new ASTType(null);
                astType.setInterface(_supports[i]);
                Util.addImports(astType, _imports);
            }
        }
        if (_stateMembers != null) {
            for (int i = 0; i < _stateMembers.length; i++) {
                Util.addImports(_stateMembers[i].getType(), _imports);
            }
        }
    }


    /**
     * For each operation it collects parameter types, the return type and the raised exceptions.
     * The return type is skipped for factory operations, and each exception is wrapped as a STRUCT
     * constructed type so it is imported like a struct. A null array adds nothing.
     */
    protected void computeImports(ASTOperation[] opers) {
        if (opers == null) {
            return;
        }
        for (int i = 0; i < opers.length; i++) {
            ASTOperation oper = opers[i];
            ASTParam[] params = oper.getParameters();
            if (params != null) {
                for (int j = 0; j < params.length; j++) {
                    Util.addImports(params[j].getParameterType(), _imports);
                }
            }
            if (!oper.isFactory() && oper.getReturnType() != null) {
                Util.addImports(oper.getReturnType(), _imports);
            }
            ASTExcept[] exceptions = oper.getExceptions();
            if (exceptions != null) {
                for (int j = 0; j < exceptions.length; j++) {
                    ASTType astType = new ASTType(null);
                    astType.setConstructedType(exceptions[j],
                        ASTType.STRUCT);
                    Util.addImports(astType, _imports);
                }
            }
        }
    }


    /**
     * The holder and helper come first, with the helper also extending BoxedValueHelper for boxed
     * values. Exactly one of the interface, class or box writers runs, and factory files and
     * operation members follow in every case.
     */
    public void generate(Environment env) {
        String extended = null;
        if (_isBoxed)
            extended = "org.omg.CORBA.portable.BoxedValueHelper";
        Util.generateHolder(_pkgName, _typeName, _javaType, env, _imports);
        Util.generateHelper(this, _typeName, _javaType, this, env, _imports, extended);
        if (!_value.isBoxed()) {
            if (_value.isAbstract())
                generateValueInterface(env);
            else
                generateValueClass(env);
        } else
            generateBoxedTypeClass(env);

        generateValueFactory(env);
        // Hands the value's operation child nodes to the inherited NodeGenerator member
        // generation.
        generateMembers(_value, env, ASTNode.NODE_OPERATION);
    }



    /**
     * Writes nothing for a box of a non-primitive type, because that box is represented by its
     * content type. Otherwise it writes a ValueBase class holding the content in a public value
     * field that is set through a one-argument constructor.
     */
    private void generateBoxedTypeClass(Environment env) {

        if (!_isprimitiveBoxed)
            return;

        String fullName = Util.getFullName(_pkgName, _typeName);
        Formatter stream =
            new Formatter(env.getStreamFactory().getStream(fullName, true));
        Util.generateHeader(stream, _pkgName, _imports);

        Util.writeFormalComment(stream, _node);
        stream.println("public class " + _typeName
            + " implements org.omg.CORBA.portable.ValueBase");
        stream.println("{");
        stream.startBlock();

        // public field
        stream.println("public " + Util.toJavaType(_boxType)+ " value;");
        stream.println("public " + _typeName + "("+ Util.toJavaType(_boxType) +
                       " initial) { value = initial; }");
        stream.println();

        generateValueBaseMethods(stream);
        stream.endBlock();
        stream.println("}");
        stream.flush();
        stream.close();


    }



    /**
     * Emits a static _ids array and _truncatable_ids() returning it. The first id is this value's
     * own, and each further id is the concrete parent reached while the chain stays truncatable.
     */
    private void generateValueBaseMethods (Formatter stream) {

        stream.println();

        stream.printHeading("implementation of ValueBase");

        stream.println();
        stream.println("private static final String[] _ids = { ");
        stream.startBlock();
        stream.print(_helperFullName+".id()");

        // append the ids of the truncatable concrete base values
        ASTValue value = _value, concreteParent = null;
        // Trace: C is truncatable from B, B is truncatable from A, and A is not truncatable. The
        // loop prints ",B", then ",A", then stops at A, giving the ids C, B, A. A non-truncatable
        // value emits only its own id.
        while (value != null && value.isTruncatable()) {
            stream.println(",");
            concreteParent = value.getConcreteInheritedValue();
            if (concreteParent != null) {
                // A ValueGenerator is built for the parent only to read its helper's full name,
                // and building it also computes that parent's imports.
                ValueGenerator _concreteGen = new ValueGenerator(concreteParent);
                stream.print(_concreteGen._helperFullName+".id()");
            }
            value = concreteParent;
        }

        stream.println();
        stream.endBlock("};");
        stream.println();
        stream.println("public String[] _truncatable_ids() { return _ids; }");
    }


    /**
     * An abstract value becomes an interface that extends its abstract bases, its supported
     * interfaces and ValueBase. It carries only operation signatures, written with inClass set to
     * false.
     */
    private void generateValueInterface(Environment env) {
        String fullName = Util.getFullName(_pkgName, _typeName);
        Formatter stream =
            new Formatter(env.getStreamFactory().getStream(fullName, true));
        String [] extended = getExtended(false);
        Util.generateHeader(stream, _pkgName, _imports);
        Util.writeFormalComment(stream, _node);
        stream.print("public interface " + _typeName + " extends ");

        for (int i = 0; i < extended.length; i++) {
            if (i != 0)
                stream.print(", ");
            stream.print(extended[i]);
        }
        stream.println();
        stream.println("{");
        stream.startBlock();
        generateOperations(stream, _operations, false);
        stream.endBlock();
        stream.println("}");
        stream.flush();
        stream.close();
    }


    /**
     * A concrete value becomes an abstract class. It extends at most the one concrete parent and
     * implements the abstract bases, the supported interfaces and either StreamableValue or
     * CustomValue. Fields, marshalling and ids are generated, while the operations appear only as
     * signatures.
     */
    private void generateValueClass(Environment env) {
        String fullName = Util.getFullName(_pkgName, _typeName);
        Formatter stream =
            new Formatter(env.getStreamFactory().getStream(fullName, true));

        String [] extended = getExtended(true);
        String [] implemented = getImplemented(true);
        Util.generateHeader(stream, _pkgName, _imports);

        Util.writeFormalComment(stream, _node);
        stream.println("public abstract class " + _typeName);
        stream.startBlock();
        // The list is null when there is no concrete parent, and then no extends clause is
        // written.
        if (extended != null)
            stream.println("extends " + extended[0]);
        // getImplemented(true) always adds StreamableValue or CustomValue, so this implements
        // clause always has at least one name.
        stream.print("implements ");
        for (int i = 0; i < implemented.length; i++) {
            if (i != 0)
                stream.print(", ");
            stream.print(implemented[i]);
        }
        stream.println();
        stream.endBlock();
        stream.println("{");
        stream.startBlock();
        generateState(stream);

        generateStreamableValueMethods(stream);

        generateValueBaseMethods(stream);

        generateOperations(stream, _operations, true);
        stream.endBlock();
        stream.println("}");
        stream.flush();
        stream.close();
    }


    /**
     * Custom values get no _type, _read or _write because they implement CustomValue and marshal
     * themselves.
     */
    private void generateStreamableValueMethods(Formatter stream) {

        if (_value.isCustom())
            return;

        stream.println();
        stream.printHeading("implementation of Streamable");
        stream.println();
        stream.println("public org.omg.CORBA.TypeCode _type()");
        stream.startBlock("{");
        stream.println("return " + _helperFullName + ".type();");
        stream.endBlock("}");
        stream.println();
        stream.println(
            "public void _read(org.omg.CORBA.portable.InputStream _is)");
        stream.startBlock("{");

        // The parent's state is read first, so base-class fields come before this value's own
        // fields on the wire. _write below uses the same order, and the two must stay in step or
        // the streams would misalign.
        if (_concreteParent != null && !_concreteParent.isCustom()) {
            stream.println("super._read(_is);");
        }

        if (_value.isStateful()) {
            for (int i = 0; i < _stateMembers.length; i++) {

                ASTStateMember member = _stateMembers[i];
                ASTType memType = member.getType();
                ASTDeclarator[] declarators = member.getDeclarators();

                // Each declarator is its own field, read under the same keyword-mapped name that
                // generateState gives the field.
                for (int j = 0; j < declarators.length; j++) {
                    ASTDeclarator decl = declarators[j];
                    Util.generateRead(stream,
                                      memType,
                                      decl,
                                      Util.mapJavaKeyword(decl.getName()));
                }
            }
        }
        stream.endBlock("}");
        stream.println();
        stream.println(
            "public void _write(org.omg.CORBA.portable.OutputStream _os)");
        stream.startBlock("{");

        if (_concreteParent != null && !_concreteParent.isCustom()) {
            stream.println("super._write(_os);");
        }

        if (_value.isStateful()) {
            for (int i = 0; i < _stateMembers.length; i++) {

                ASTStateMember member = _stateMembers[i];
                ASTType memType = member.getType();
                ASTDeclarator[] declarators = member.getDeclarators();

                // Writes members in exactly the order _read reads them, one call per declarator.
                for (int j = 0; j < declarators.length; j++) {
                    ASTDeclarator decl = declarators[j];
                    Util.generateWrite(stream,
                                       memType,
                                       decl,
                                       Util.mapJavaKeyword(decl.getName()));
                }
            }
        }
        stream.endBlock("}");
    }


    /**
     * Writes one field per declarator, public or protected according to the member's visibility.
     * The field type is built from the member type together with the declarator. Nothing is
     * written for stateless values or for values with no state members.
     */
    private void generateState(Formatter stream) {

        if ( !_value.isStateful())
            return;
        if (_stateMembers.length == 0)
            return;

        stream.println();
        stream.printHeading(" state members");

        for (int i = 0; i < _stateMembers.length; i++) {

            ASTStateMember member = _stateMembers[i];
            ASTType memType = member.getType();
            ASTDeclarator[] declarators = member.getDeclarators();

            for (int j = 0; j < declarators.length; j++) {
                stream.println();
                ASTDeclarator decl = declarators[j];
                stream.print((member.isPublic()) ? "public " : "protected ");
                stream.print(Util.toJavaType(member.getType(), decl) + " ");
                stream.print(Util.mapJavaKeyword(decl.getName()));
                stream.println(";");
            }
        }
    }


    /**
     * Prints the operations heading only when there is at least one operation. Each signature is
     * generated by OperationGenerator and closed with a semicolon.
     */
    private void generateOperations(Formatter stream, ASTOperation[] opers, boolean inClass) {

        if (opers == null || opers.length == 0)
            return;

        stream.println();
        stream.printHeading("operations");

        for (int i = 0; i < opers.length; i++) {
            stream.println();
            OperationGenerator _opGen = 
                new OperationGenerator( opers[i]);
            _opGen.generateSignature(stream,inClass);
            stream.println(";");
        }
    }


    /**
     * A concrete, non-boxed value always gets a default factory, even without factory methods. The
     * factory interface is written only when the value declares factory methods.
     */
    private void generateValueFactory(Environment env) {

        if (!_isBoxed)
            if (_value.isConcrete() )
                generateDefaultFactory(env);


        if (!_value.hasFactoryMethods())
            return;

        String fullName = _fullFactoryName;
        Formatter stream = new Formatter(env.getStreamFactory().getStream(fullName, true));
        Util.generateHeader(stream, _pkgName, _imports);

        stream.println("/** ValueFactory for " + _fullTypeName + " */");
        stream.println("public interface " + _factoryName + " extends org.omg.CORBA.portable.ValueFactory");
        stream.println("{");
        stream.startBlock();
        // The factory operations become the interface's methods, written as plain signatures.
        generateOperations(stream, _factoryOps ,false);
        stream.endBlock();
        stream.println("}");
        stream.flush();
        stream.close();
    }


    /**
     * The generated read_value always throws NO_IMPLEMENT. The commented line it emits shows the
     * expected form, so the application must supply a real factory before values can be read.
     */
    private void  generateDefaultFactory(Environment env) {
        String fullName = Util.getFullName(_pkgName, _defaultfactory);
        Formatter stream =
            new Formatter(env.getStreamFactory().getStream(fullName, true));

        Util.generateHeader(stream, _pkgName, _imports);

        stream.println("/** default ValueFactory for " + _fullTypeName+" */");
        stream.println("public class " + _defaultfactory + " implements org.omg.CORBA.portable.ValueFactory");
        stream.println("{");
        stream.startBlock();
        stream.println("public java.io.Serializable read_value(org.omg.CORBA_2_3.portable.InputStream is)");
        stream.startBlock("{");
        stream.println("// return is.read_value(new " + _typeName +"Impl());");
        stream.println("throw new org.omg.CORBA.NO_IMPLEMENT(\"application to provide implementation\");");
        stream.endBlock("}");

        stream.endBlock();
        stream.println("}");
        stream.flush();
        stream.close();
    }



    /**
     * Emits the helper's read body. The stream is cast to the CORBA_2_3 InputStream because that
     * class has the read_value overloads. Boxed values pass the helper's singleton _instance so
     * that it marshals the content, and other values pass the repository id.
     */
    public void generateRead(Formatter stream) {

        stream.print("return (" + _javaType + ") ((org.omg.CORBA_2_3." +
                     "portable.InputStream) _is).");

        if (_value.isBoxed())
            stream.println("read_value(_instance);");
        else
            stream.println("read_value(id());");
    }



    /**
     * Mirrors generateRead: it writes through the CORBA_2_3 OutputStream, passing _instance for
     * boxed values and id() for all others.
     */
    public void generateWrite(Formatter stream) {

        stream.print("((org.omg.CORBA_2_3.portable.OutputStream)" +
                      " _os).write_value(_value, ");
        if (_value.isBoxed())
            stream.println("_instance);");
        else
            stream.println("id());");
    }


    /**
     * A boxed value gets a value-box TypeCode that wraps the box type's TypeCode. Any other value
     * gets a ValueMember array and a value TypeCode.
     */
    public void generateType(Formatter stream) {

        if (_isBoxed) {
            stream.println("_type = _orb().create_value_box_tc(id(), \"" + _node.getName() + "\", "
                + Util.generateTypeCode(_boxType) + ");");
            return;
        }

        stream.println("org.omg.CORBA.ValueMember[] members = ");
        stream.startBlock();
        stream.println("new org.omg.CORBA.ValueMember[] {");
        stream.endBlock();
        stream.startBlock();

        // Each declarator gets one ValueMember, followed by a comma unless it is the last
        // declarator of the last member. For example, members {a; b, c} produce a, b and c, with
        // commas after a and b.
        for (int i = 0; i < _members.length; i++) {

            ASTType memType = _members[i].getType();
            ASTDeclarator[] declarators = _members[i].getDeclarators();

            for (int j = 0; j < declarators.length; j++) {
                stream.println("new org.omg.CORBA.ValueMember(\""+
                               declarators[j].getName()+ "\", \"\", id(), \"\", "+
                               Util.generateTypeCode(memType,declarators[j])+ ", null, "+
                               ((_members[i].isPublic()) ? "org.omg.CORBA.PUBLIC_MEMBER.value" : 
                               "org.omg.CORBA.PRIVATE_MEMBER.value")+ ")" +
                               ((i == _members.length - 1 && j == declarators.length - 1) ? "" : ","));
            }
        }
        stream.endBlock();
        stream.println("};");

        // The checks run in a fixed order: custom takes precedence over abstract, which takes
        // precedence over truncatable. A value that is none of these gets VM_NONE.
        String value_kind = "VM_NONE";
        if (_value.isCustom())
            value_kind = "VM_CUSTOM";
        else if (_value.isAbstract())
            value_kind = "VM_ABSTRACT";
        else if (_value.isTruncatable())
            value_kind = "VM_TRUNCATABLE";

        stream.println("_type = _orb().create_value_tc(id(), \""
            + _node.getName() + "\", " 
            + "org.omg.CORBA." + value_kind
            + ".value, null, members);");

    }


    /**
     * For boxed values it adds the singleton _instance that the read and write code uses, plus the
     * BoxedValueHelper methods. For values with factory operations it adds a factory lookup and
     * one static creation method per operation.
     */
    public void generateAdditionalStuff(Formatter stream, Environment env) {

        if (_value.isBoxed()) {
            String boxJavaType =  Util.toJavaType(_boxType);

            stream.println();
            stream.println("// boxed value helper");
            stream.println("private static final " + _helper
                + " _instance = " + "new " + _helper + "();");

            stream.println();
            stream.printHeading("implementation of BoxedValueHelper");

            stream.println();
            stream.println("// get_id method");
            stream.println("public String get_id() { return id(); }");
            stream.println();

            stream.println("// read_value method");
            stream.println("public java.io.Serializable" +
                " read_value(org.omg.CORBA.portable.InputStream _is)");
            stream.startBlock("{");

            stream.println(boxJavaType+" _tmp;");
            Util.generateRead(stream,_boxType,"_tmp");
            // A primitive box reads its raw content into _tmp and wraps it in the generated box
            // class. A non-primitive box returns the content itself.
            if (_isprimitiveBoxed)
                stream.println("return new " + _fullTypeName + "(_tmp);");
            else
                stream.println("return _tmp;"); 

            stream.endBlock("}");
            stream.println();

            stream.println("// write_value method");
            stream.println("public void write_value(org.omg.CORBA.portable." +
                 "OutputStream _os, java.io.Serializable _value)");
            stream.startBlock("{");
            // Rejects any object of the wrong type with MARSHAL before casting, so a bad argument
            // never reaches the cast.
            stream.println("if (!(_value instanceof " + _javaType + "))");
            stream.startBlock();
            stream.println("throw new org.omg.CORBA.MARSHAL();");
            stream.endBlock();
            stream.println();

            stream.println(_javaType + " valueType = " +
                "(" + _javaType + ") _value;");

            // A primitive box writes its value field, while a non-primitive box writes the object
            // itself.
            if (_isprimitiveBoxed)
                Util.generateWrite(stream,_boxType,"valueType.value");
            else
                Util.generateWrite(stream,_boxType,"valueType");

            stream.endBlock("}");

        }

        if (_factoryOps == null || _factoryOps.length == 0)
            return;

        stream.println();
        // Looks up the factory registered for this id. If the registered factory is of another
        // type, the failed cast is turned into BAD_PARAM.
        stream.println("private static " + _fullFactoryName +
            " _valueFactory(org.omg.CORBA.ORB orb)");
        stream.startBlock("{");
        stream.println("try {");
        stream.startBlock();
        stream.println("return (" + _fullFactoryName+") " +
            "((org.omg.CORBA_2_3.ORB) orb).lookup_value_factory(id());");
        stream.endBlock();
        stream.println("} catch (java.lang.ClassCastException _ex) {");
        stream.startBlock();
        stream.println("throw new org.omg.CORBA.BAD_PARAM();");
        stream.endBlock("}");
        stream.endBlock("}");

        ASTOperation oper = null;
        for (int i =0; i < _factoryOps.length; i++) {
            stream.println();
            oper = _factoryOps[i];
            OperationGenerator opGen = 
                new OperationGenerator(oper);

            // Every factory method takes the ORB first, and a comma follows it only when
            // parameters come after. For example, create(long x) starts with
            // "create(org.omg.CORBA.ORB _orb, " before the parameter list.
            stream.print("public static " + _fullTypeName + " " +
                         opGen.getMethodName() + "(org.omg.CORBA.ORB _orb" +
                         (oper.getParameters() != null && oper.getParameters().length > 0 ? ", " : ""));

            opGen.generateParamsAndExceptions(stream);

            stream.println();
            stream.startBlock("{");
            stream.print("return _valueFactory(_orb).");
            // The call is forwarded to the factory that _valueFactory found for this ORB.
            opGen.generateMethodCall(stream);
            stream.endBlock("}");

         }

    } // generateAdditionalStuff


    /**
     * Value helpers get no narrow method, so generateNarrow below writes nothing.
     */
    public boolean supportsNarrow() {
        return false;
    }

    public void generateNarrow(Formatter stream, Environment env) {
    }

    public boolean supportsRecursion() {
        return true;
    }


    /**
     * For the interface form it returns the abstract bases, the supported interfaces and
     * ValueBase. For the class form it returns only the concrete parent's name, or null when there
     * is none.
     */
    private String[] getExtended (boolean inClass) {

        if (!inClass) {
            Vector v = getAbstractsAndSupportedNames();
            v.addElement("org.omg.CORBA.portable.ValueBase");
            return toStringArray(v);
        } else {
            if (_concreteParent != null) {
                NodeGenerator parentGen =
                    new NodeGenerator(_concreteParent);
                return new String [] { parentGen._fullTypeName };
            } else
                return null;
        }
    }


    /**
     * Returns names only for the class form: the abstract bases and supported names, plus
     * CustomValue or StreamableValue. It returns null for the interface form.
     */
    private String[] getImplemented (boolean inClass) {

        if (inClass) {
            Vector v = getAbstractsAndSupportedNames();
            v.addElement((_value.isCustom())?
                "org.omg.CORBA.portable.CustomValue":
                "org.omg.CORBA.portable.StreamableValue");
            return toStringArray(v);
        } else
            return null;
    }


    /**
     * Only abstract inherited values are listed, because the concrete parent is reached through
     * extends. A non-abstract supported interface is listed under its Operations interface, so
     * supporting Account adds AccountOperations.
     */
    private Vector getAbstractsAndSupportedNames () {
        Vector t = new Vector();
        if (_inherits != null) {
            for (int i = 0; i < _inherits.length; i++)
                if (_inherits[i].isAbstract()) {
                    NodeGenerator _inheritsGen = 
                        new NodeGenerator(_inherits[i]);
                    t.addElement(_inheritsGen._fullTypeName);
                }
        }
        if (_supports != null) {
            for (int i = 0; i < _supports.length; i++) {
                NodeGenerator _supportsGen = 
                    new NodeGenerator(_supports[i]);
                String fullName = _supportsGen._fullTypeName;
                if (!_supports[i].isAbstract())
                    fullName += "Operations";
                t.addElement(fullName);
            }
        }
        return t;
    }


    /**
     * Copies the names in order into an array of the same length; an empty Vector gives an empty
     * array.
     */
    String[] toStringArray(Vector v) {
        String[] s = new String[v.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = (String)v.elementAt(i);
        return s;
    }
}
