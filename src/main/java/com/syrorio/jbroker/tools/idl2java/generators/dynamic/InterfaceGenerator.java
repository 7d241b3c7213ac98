/*
 * Generates the Java mapping files for one IDL interface node: holder, helper, the interface
 * itself, its Operations interface and, for non-local interfaces, a stub, a DSI skeleton and a tie
 * class. The constructor derives every file and class name from the node's type name and builds
 * one import table that all generated files share. generate() drives the sequence, and the helper
 * generator calls back into this object through HelperGenerator to emit the read, write, type,
 * narrow and stub-class code. The abstract and local flags change which files are produced and how
 * the generated code marshals and narrows.
 */
package com.syrorio.jbroker.tools.idl2java.generators.dynamic;

import com.syrorio.jbroker.tools.idl2java.ast.ASTExcept;
import com.syrorio.jbroker.tools.idl2java.ast.ASTInterface;
import com.syrorio.jbroker.tools.idl2java.ast.ASTNode;
import com.syrorio.jbroker.tools.idl2java.ast.ASTOperation;
import com.syrorio.jbroker.tools.idl2java.ast.ASTParam;
import com.syrorio.jbroker.tools.idl2java.ast.ASTType;
import com.syrorio.jbroker.tools.idl2java.generators.Environment;
import com.syrorio.jbroker.tools.idl2java.generators.NodeGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.HelperGenerator;
import com.syrorio.jbroker.tools.idl2java.generators.base.Util;
import com.syrorio.jbroker.util.Formatter;

import java.util.Hashtable;

public class InterfaceGenerator extends NodeGenerator implements HelperGenerator
{

    public InterfaceGenerator(ASTNode node)
    {
        super(node);
        // The names below use _typeName and _pkgName, which already hold values after super(node).
        // For a type named Foo they become _FooStub, _FooImplBase, _FooTie and FooOperations. An
        // abstract interface has no separate Operations interface, so _oper falls back to Foo.
        _intf = (ASTInterface)_node;
        _directs = _intf.getDirectSuperInterfaces();
        _isLocal = _intf.isLocal();
        _isAbstract = _intf.isAbstract();
        _stub = "_" + _typeName + "Stub";
        _skel = "_" + _typeName + "ImplBase";
        _tie = "_" + _typeName + "Tie";
        _oper = _isAbstract ? _typeName : _typeName + "Operations";
        _intfs = _intf.getAllInterfaces();
        _operations = _intf.getAllOperations();
        _fullStub = Util.getFullName(_pkgName, _stub);
        // This must run last, because computeImports reads _operations and _directs, which are
        // assigned just above.
        computeImports();
    }

    /**
     * Builds the import table that generateHeader writes into every generated file. It collects
     * the parameter and return types of all operations, each raised exception, and each direct
     * superinterface. Exceptions and superinterfaces are not ASTType values, so each one is
     * wrapped in a throwaway ASTType first: exceptions as STRUCT constructed types,
     * superinterfaces as interface types. Only then can Util.addImports handle them.
     */
    protected void computeImports()
    {
        _imports = new Hashtable();
        if(_operations != null)
        {
            for(int i = 0; i < _operations.length; i++)
            {
                ASTOperation op = _operations[i];
                ASTParam params[] = op.getParameters();
                if(params != null)
                {
                    for(int n = 0; n < params.length; n++)
                    {
                        ASTType p = params[n].getParameterType();
                        Util.addImports(p, _imports);
                    }

                }
                if(op.getReturnType() != null)
                    Util.addImports(op.getReturnType(), _imports);
                ASTExcept exceptions[] = op.getExceptions();
                if(exceptions != null)
                {
                    for(int k = 0; k < exceptions.length; k++)
                    {
                        ASTType type = new ASTType(null);
                        type.setConstructedType(exceptions[k], ASTType.STRUCT);
                        Util.addImports(type, _imports);
                    }

                }
            }

        }
        ASTInterface directs[];
        // A null list of direct superinterfaces is treated as empty.
        int length = (directs = _directs) == null ? 0 : directs.length;
        for(int i = 0; i < length; i++)
        {
            ASTInterface intf = directs[i];
            ASTType type = new ASTType(null);
            type.setInterface(intf);
            Util.addImports(type, _imports);
        }

    }

    public void generate(Environment env)
    {
        // A forward declaration produces no output. The full definition generates everything.
        if(_intf.isForwardDecl())
            return;
        Util.generateHolder(_pkgName, _typeName, _fullTypeName, env);
        // Passes this object as the HelperGenerator, so the helper file gets its read, write,
        // type, narrow and stub-class sections from the callback methods further down.
        Util.generateHelper(this, _typeName, _fullTypeName, this, env);
        Formatter intff = startInterface(env);
        // Both files are opened before generateMembers so they are already started while members
        // are generated. For abstract interfaces operf stays null, and endFile and the check below
        // accept that.
        Formatter operf = !_isAbstract ? startOperations(env) : null;
        generateMembers(_intf, env);
        // Operations inherited from org.omg supertypes are appended before the Operations file is
        // closed, because those supertypes are left out of its extends clause.
        if(operf != null)
            generateOrgOmgOperations(operf);
        endFile(intff);
        endFile(operf);
        // Local interfaces get no stub, skeleton or tie.
        if(_isLocal)
            return;
        // Each of these flags is true when its -no option is absent, meaning "generate".
        boolean genSkel = env.getCLParms().get("noskel") == null;
        boolean genTie = env.getCLParms().get("notie") == null;
        boolean genStub = env.getCLParms().get("nostub") == null;
        if(genStub)
            generateStub(env);
        if(genSkel && !_isAbstract)
            generateSkeleton(env);
        // The tie extends the skeleton class, so it is only generated when the skeleton is too.
        // Abstract interfaces get neither.
        if(genSkel & genTie && !_isAbstract)
            generateTie(env);
    }

    /**
     * Opens the interface file and writes it up to the opening brace with indentation started. The
     * caller must finish it with endFile.
     */
    protected Formatter startInterface(Environment env)
    {
        String fileName = Util.getFullName(_pkgName, _typeName);
        Formatter intff = new Formatter(env.getStreamFactory().getStream(fileName, true));
        Util.generateHeader(intff, _pkgName, _imports);
        Util.writeFormalComment(intff, _node);
        intff.print("public interface " + _typeName);
        generateExtends(intff);
        intff.println("{");
        intff.startBlock();
        intff.flush();
        return intff;
    }

    /**
     * Closes the block opened by startInterface or startOperations and closes the stream. A null
     * formatter is ignored, which covers the missing Operations file of abstract interfaces.
     */
    protected void endFile(Formatter fmt)
    {
        if(fmt != null)
        {
            fmt.endBlock();
            fmt.println("}");
            fmt.flush();
            fmt.close();
        }
    }

    protected Formatter startOperations(Environment env)
    {
        String fileName = Util.getFullName(_pkgName, _oper);
        Formatter operf = new Formatter(env.getStreamFactory().getStream(fileName, true));
        Util.generateHeader(operf, _pkgName, _imports);
        Util.writeFormalComment(operf, _node);
        operf.print("public interface " + _oper);
        generateOperationExtends(operf);
        operf.println("{");
        operf.startBlock();
        operf.flush();
        return operf;
    }

    /**
     * Non-abstract example: " extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity,
     * pkg.FooOperations, <each direct super>". Abstract interfaces extend only IDLEntity and their
     * direct supers, because they have no Operations interface.
     */
    protected void generateExtends(Formatter fmt)
    {
        fmt.print(" extends ");
        if(!_isAbstract)
            fmt.print("org.omg.CORBA.Object, ");
        fmt.print("org.omg.CORBA.portable.IDLEntity");
        if(!_isAbstract)
            fmt.print(", " + Util.getFullName(_pkgName, _oper));
        if(_directs != null && _directs.length != 0)
        {
            for(int i = 0; i < _directs.length; i++)
                fmt.print(", " + Util.getFullName(_directs[i]));

        }
        fmt.println();
    }

    /**
     * Plain prefix match. For example, "org.omg.CORBA.Current" matches the second entry.
     */
    private boolean isNoOperationPrefix(String fullName)
    {
        for(int i = 0; i < _noOperationPrefix.length; i++)
            if(fullName.startsWith(_noOperationPrefix[i]))
                return true;

        return false;
    }

    /**
     * Writes the extends clause of the Operations interface. It counts the non-org.omg supers
     * first so the loop below can tell which printed name is last. Example: directs A,
     * org.omg.CORBA.X, B gives count 2, and the output is " extends AOperations, BOperations". If
     * count is 0, only the line break is printed.
     */
    protected void generateOperationExtends(Formatter fmt)
    {
        int count = 0;
        if(_directs != null && _directs.length != 0)
        {
            for(int i = 0; i < _directs.length; i++)
            {
                String name = Util.getFullName(_directs[i]);
                if(!isNoOperationPrefix(name))
                    count++;
            }

        }
        if(count > 0)
        {
            fmt.print(" extends ");
            for(int i = 0; i < _directs.length; i++)
            {
                String name = Util.getFullName(_directs[i]);
                if(isNoOperationPrefix(name))
                    continue;
                // An abstract super has no separate Operations interface, so its own type name is
                // used.
                fmt.print(name + (_directs[i].isAbstract() ? "" : "Operations"));
                if(--count != 0)
                    fmt.print(", ");
            }

        }
        fmt.println();
    }

    /**
     * Writes the signatures of operations belonging to direct supers under the org.omg prefixes
     * straight into the Operations interface. Those supers are skipped in
     * generateOperationExtends.
     */
    protected void generateOrgOmgOperations(Formatter fmt)
    {
        if(_directs == null || _directs.length == 0)
            return;
        Hashtable seen = new Hashtable();
        for(int n = 0; n < _directs.length; n++)
        {
            ASTInterface intf = _directs[n];
            String fullName = Util.getFullName(intf);
            if(!isNoOperationPrefix(fullName))
                continue;
            ASTOperation ops[] = intf.getAllOperations();
            if(ops.length > 0)
                fmt.println("// " + fullName + " operations\n");
            for(int i = 0; i < ops.length; i++)
            {
                // The seen table is keyed by operation object. If two such supers share an
                // operation, it is declared only once.
                if(seen.put(ops[i], "") == null)
                {
                    Util.writeFormalComment(fmt, ops[i]);
                    OperationGenerator gen = new OperationGenerator(ops[i]);
                    gen.generateSignature(fmt);
                    fmt.println(";\n");
                }
            }

        }

        fmt.flush();
    }

    /**
     * Writes _FooStub. It extends ObjectImpl, implements the interface, and has a no-argument
     * constructor so it can be created reflectively by the helper's narrow. It has one remote
     * method per operation, and each method is told the full Operations interface name.
     */
    protected void generateStub(Environment env)
    {
        boolean doLocal = env.getCLParms().get("nolocal") == null;
        String fileName = Util.getFullName(_pkgName, _stub);
        Formatter stubf = new Formatter(env.getStreamFactory().getStream(fileName, true));
        Util.generateHeader(stubf, _pkgName, _imports);
        Util.writeFormalComment(stubf, "Stub for " + _typeName);
        stubf.println("public class " + _stub + " extends org.omg.CORBA.portable.ObjectImpl");
        stubf.startBlock();
        // The implements clause goes on its own indented line. The block is closed again before
        // the class brace.
        stubf.println("implements " + Util.getFullName(_pkgName, _typeName));
        stubf.endBlock();
        stubf.println("{");
        stubf.startBlock();
        stubf.flush();
        stubf.println("public " + _stub + "()");
        stubf.println("{");
        stubf.startBlock();
        stubf.println("super();");
        stubf.endBlock();
        stubf.println("}");
        if(_operations != null)
        {
            stubf.println();
            for(int i = 0; i < _operations.length; i++)
            {
                OperationGenerator ops = (OperationGenerator)_factory.getGenerator(_operations[i]);
                ops.generateStubMethod(stubf, env, Util.getFullName(_pkgName, _oper));
                stubf.println();
            }

        }
        // true marks the stub context. The generateIdsMethod here ignores the flag, but overriding
        // generators receive it.
        generateRepositoryIds(stubf, true);
        stubf.endBlock();
        stubf.println("}");
        stubf.flush();
        stubf.close();
    }

    protected void generateSkeletonComment(Formatter skelf)
    {
        Util.writeFormalComment(skelf, "DSI based Skeleton for " + _typeName);
    }

    /**
     * Writes the abstract DSI skeleton. Its extends and implements clauses come from overridable
     * hooks, and a null from either hook drops that clause. The method table must be written
     * before the dispatch code that reads it.
     */
    protected void generateSkeleton(Environment env)
    {
        String fileName = Util.getFullName(_pkgName, _skel);
        Formatter skelf = new Formatter(env.getStreamFactory().getStream(fileName, true));
        Util.generateHeader(skelf, _pkgName, _imports);
        generateSkeletonComment(skelf);
        skelf.println("public abstract class " + _skel);
        skelf.startBlock();
        if(skeletonExtends() != null)
            skelf.println("extends " + skeletonExtends());
        if(skeletonImplements() != null)
        {
            skelf.print("implements ");
            generateList(skelf, skeletonImplements());
            skelf.println();
        }
        skelf.endBlock();
        skelf.println("{");
        skelf.startBlock();
        skelf.flush();
        generateMethodTable(skelf);
        generateSkelDispatch(skelf);
        generateRepositoryIds(skelf, false);
        generateAdditionalSkelMethods(skelf);
        skelf.endBlock();
        skelf.println("}");
        skelf.flush();
        skelf.close();
    }

    /**
     * Joins the names with ", " and leaves no trailing separator. An empty array prints nothing.
     */
    private void generateList(Formatter fmt, String names[])
    {
        for(int i = 0; i < names.length; i++)
        {
            fmt.print(names[i]);
            if(i != names.length - 1)
                fmt.print(", ");
        }

    }

    /**
     * Empty hook for generators that need more methods in the skeleton.
     */
    protected void generateAdditionalSkelMethods(Formatter skelf)
    {
    }

    protected String[] skeletonImplements()
    {
        return (new String[] {
            Util.getFullName(_pkgName, _typeName)
        });
    }

    protected String skeletonExtends()
    {
        return "org.omg.CORBA.DynamicImplementation";
    }

    /**
     * Emits a static map from each operation's wire name to its index in _operations. Example:
     * operations ping and get_x map to 0 and 1. generateSkelDispatch loops over _operations in the
     * same order to produce case 0 and case 1, so the two must stay in step. With no operations,
     * no map is emitted, and the dispatch code then never refers to it.
     */
    protected void generateMethodTable(Formatter skelf)
    {
        if(_operations.length == 0)
            return;
        skelf.println("// the method dispatch table");
        skelf.println("private static final java.util.Map _mtable =");
        skelf.startBlock();
        skelf.println("new java.util.HashMap();");
        skelf.endBlock();
        skelf.println("static {");
        skelf.startBlock();
        for(int i = 0; i < _operations.length; i++)
            skelf.println("_mtable.put(\"" + _operations[i].getWireName() + "\", new java.lang.Integer(" + i + "));");

        skelf.endBlock();
        skelf.println("}");
        skelf.println();
        skelf.flush();
    }

    /**
     * Emits invoke(ServerRequest). It looks up the request's operation name in _mtable and throws
     * BAD_OPERATION for unknown names. It then switches on the index to run the body produced by
     * each operation's generateSkelCode. With zero operations, invoke has an empty body.
     */
    protected void generateSkelDispatch(Formatter skelf)
    {
        skelf.println("// dynamic skeleton dispatch");
        skelf.println("public void invoke(org.omg.CORBA.ServerRequest _req)");
        skelf.println("{");
        skelf.startBlock();
        if(_operations.length > 0)
        {
            skelf.println("// get the method to invoke");
            skelf.println("java.lang.Integer _methodId = (java.lang.Integer) _mtable.get(");
            skelf.startBlock();
            skelf.println("_req.operation());");
            skelf.endBlock();
            skelf.println("if (_methodId == null) throw new org.omg.CORBA.BAD_OPERATION();");
            skelf.println();
            skelf.println("// invoke the method");
            skelf.println("switch (_methodId.intValue())");
            skelf.println("{");
            skelf.startBlock();
            for(int i = 0; i < _operations.length; i++)
            {
                if(i != 0)
                    skelf.println();
                skelf.println("case " + i + ": { ");
                skelf.startBlock();
                OperationGenerator ops = (OperationGenerator)_factory.getGenerator(_operations[i]);
                ops.generateSkelCode(skelf);
                skelf.endBlock();
                skelf.println("}");
                skelf.println("break;");
            }

            skelf.endBlock();
            skelf.println("}");
        }
        skelf.endBlock();
        skelf.println("}");
        skelf.println();
        skelf.flush();
    }

    /**
     * Emits __ids with this interface's repository id first. Then it adds the ids of every other
     * interface from getAllInterfaces. The reference comparison skips _intf itself so its id is
     * not listed twice. Separators are printed before each later entry, which avoids a trailing
     * comma.
     */
    protected void generateRepositoryIds(Formatter fmt, boolean stub)
    {
        fmt.println("private static final java.lang.String __ids[] = {");
        fmt.startBlock();
        fmt.print("\"" + Util.getRepositoryId(_intf) + "\"");
        for(int i = 0; i < _intfs.length; i++)
        {
            if(_intfs[i] != _intf)
            {
                fmt.println(",");
                fmt.print("\"" + Util.getRepositoryId(_intfs[i]) + "\"");
            }
        }

        fmt.println();
        fmt.endBlock();
        fmt.println("};");
        generateIdsMethod(fmt, stub);
    }

    protected void generateIdsMethod(Formatter fmt, boolean stub)
    {
        fmt.println();
        fmt.println("public java.lang.String[] _ids() {");
        fmt.startBlock();
        fmt.println("return __ids;");
        fmt.endBlock();
        fmt.println("}");
    }

    protected void generateTieSkeletonComment(Formatter tief)
    {
        Util.writeFormalComment(tief, "DSI based TIE Skeleton for " + _typeName);
    }

    /**
     * Writes the tie class. It extends the skeleton and forwards each operation to a delegate
     * typed as the Operations interface. The delegate is set in the constructor and can be
     * replaced through the one-argument _delegate method.
     */
    protected void generateTie(Environment env)
    {
        String fileName = Util.getFullName(_pkgName, _tie);
        Formatter tief = new Formatter(env.getStreamFactory().getStream(fileName, true));
        Util.generateHeader(tief, _pkgName, _imports);
        generateTieSkeletonComment(tief);
        tief.println("public class " + _tie + " extends " + Util.getFullName(_pkgName, _skel));
        tief.println("{");
        tief.startBlock();
        tief.flush();
        tief.println("private " + Util.getFullName(_pkgName, _oper) + " _delegate;");
        tief.println();
        tief.println("public " + _tie + "(" + Util.getFullName(_pkgName, _oper) + " delegate) {");
        tief.startBlock();
        tief.println("this._delegate = delegate;");
        tief.endBlock();
        tief.println("}");
        tief.println();
        tief.println("public " + Util.getFullName(_pkgName, _oper) + " _delegate() {");
        tief.startBlock();
        tief.println("return _delegate;");
        tief.endBlock();
        tief.println("}");
        tief.println();
        tief.println("public void _delegate(" + Util.getFullName(_pkgName, _oper) + " delegate) {");
        tief.startBlock();
        tief.println("_delegate = delegate;");
        tief.endBlock();
        tief.println("}");
        // Hook that runs after the delegate accessors and before the operation methods.
        generateAdditionalTieMethods(tief);
        if(_operations != null)
        {
            for(int i = 0; i < _operations.length; i++)
            {
                tief.println();
                OperationGenerator method = (OperationGenerator)_factory.getGenerator(_operations[i]);
                method.generateTieMethod(tief, env);
            }

        }
        tief.endBlock();
        tief.println("}");
        tief.flush();
        tief.close();
    }

    protected void generateAdditionalTieMethods(Formatter tief)
    {
    }

    /**
     * Body for the helper's read method. Abstract interfaces are read through the CORBA_2_3
     * stream's read_abstract_interface, given the stub class. Others use read_Object. Either
     * result is passed through Helper.narrow.
     */
    public void generateRead(Formatter fmt)
    {
        fmt.println("return " + _fullTypeName + "Helper.narrow(" + (_isAbstract ? "((org.omg.CORBA_2_3.portable.InputStream) _is).read_abstract_interface(" + _fullStub + ".class)" : "_is.read_Object()") + ");");
    }

    /**
     * Write counterpart of generateRead. The abstract case casts to the CORBA_2_3 OutputStream to
     * reach write_abstract_interface.
     */
    public void generateWrite(Formatter fmt)
    {
        fmt.println(_isAbstract ? "((org.omg.CORBA_2_3.portable.OutputStream) _os).write_abstract_interface(_value);" : "_os.write_Object(_value);");
    }

    public void generateType(Formatter fmt)
    {
        // Builds the TypeCode from the helper's id() and the IDL simple name, choosing the
        // abstract-interface factory for abstract types.
        fmt.println("_type = _orb().create_" + (_isAbstract ? "abstract_" : "") + "interface_tc(id(), \"" + _node.getName() + "\");");
    }

    public boolean supportsNarrow()
    {
        return true;
    }

    /**
     * Emits narrow(java.lang.Object) for abstract interfaces. CORBA object references go to the
     * CORBA.Object overload. Objects already implementing the interface are cast. Anything else,
     * null included since instanceof is false for null, raises BAD_PARAM.
     */
    public void generateNarrowAbstract(Formatter fmt, Environment env)
    {
        fmt.println("public static " + _fullTypeName + " narrow(" + "java.lang.Object _object)");
        fmt.println("{");
        fmt.startBlock();
        fmt.println("// check for CORBA Object");
        fmt.println("if (_object instanceof org.omg.CORBA.portable.ObjectImpl)");
        fmt.startBlock();
        fmt.println("return narrow((org.omg.CORBA.Object) _object);");
        fmt.endBlock();
        fmt.println();
        fmt.println("// check for value Type");
        fmt.println("if (_object instanceof " + _fullTypeName + ")");
        fmt.startBlock();
        fmt.println("return (" + _fullTypeName + ") _object;");
        fmt.endBlock();
        fmt.println();
        fmt.println("throw new org.omg.CORBA.BAD_PARAM();");
        fmt.endBlock();
        fmt.println("}");
        fmt.println();
    }

    /**
     * Local narrow only casts. It does not use _stubClass or _is_a, and a null argument also
     * raises BAD_PARAM.
     */
    public void generateNarrowLocal(Formatter fmt, Environment env)
    {
        fmt.println("public static " + _fullTypeName + " narrow(" + "org.omg.CORBA.Object _object)");
        fmt.println("{");
        fmt.startBlock();
        fmt.println("if (_object instanceof " + _fullTypeName + ")");
        fmt.startBlock();
        fmt.println("return (" + _fullTypeName + ") _object;");
        fmt.endBlock();
        fmt.println();
        fmt.println("throw new org.omg.CORBA.BAD_PARAM();");
        fmt.endBlock();
        fmt.println("}");
        fmt.println();
    }

    public void generateNarrow(Formatter fmt, Environment env)
    {
        if(_isLocal)
        {
            generateNarrowLocal(fmt, env);
            return;
        }
        // Abstract interfaces get both overloads. The CORBA.Object one becomes private below, so
        // outside callers go through the java.lang.Object overload.
        if(_isAbstract)
            generateNarrowAbstract(fmt, env);
        fmt.println((_isAbstract ? "private" : "public") + " static " + _fullTypeName + " narrow(" + "org.omg.CORBA.Object _object)");
        fmt.println("{");
        fmt.startBlock();
        fmt.println("if (_object == null) return null;");
        fmt.println();
        fmt.println("// check for expected Stub");
        // An exact class match against the current stub class returns the object unchanged. Any
        // other reference, such as a stub of a different class, falls through to building a new
        // stub.
        fmt.println("if (_object.getClass() == _stubClass)");
        fmt.startBlock();
        fmt.println("return (" + _fullTypeName + ") _object;");
        fmt.endBlock();
        fmt.println();
        generateCreateStub("_object", fmt, env);
        fmt.endBlock();
        fmt.println("}");
    }

    public boolean supportsRecursion()
    {
        return false;
    }

    /**
     * Emits code that rejects objects whose _is_a(id()) is false with BAD_PARAM. It then
     * instantiates _stubClass reflectively, turning any exception into UNKNOWN, and hands the new
     * stub the source object's delegate so both use the same underlying reference. The cast to
     * ObjectImpl assumes objName holds a portable ObjectImpl.
     */
    protected void generateCreateStub(String objName, Formatter fmt, Environment env)
    {
        fmt.println("// test for type");
        fmt.println("if (!" + objName + "._is_a(id()))");
        fmt.startBlock();
        fmt.println("throw new org.omg.CORBA.BAD_PARAM();");
        fmt.endBlock();
        fmt.println();
        fmt.println("// create the stub");
        fmt.println(_fullStub + " stub = null;");
        fmt.println("try {");
        fmt.startBlock();
        fmt.println("stub = (" + _fullStub + ") " + "_stubClass.newInstance();");
        fmt.endBlock();
        fmt.println("} catch (java.lang.Exception ex) {");
        fmt.startBlock();
        fmt.println("throw new org.omg.CORBA.UNKNOWN(ex.toString());");
        fmt.endBlock();
        fmt.println("}");
        fmt.println();
        fmt.println("// set the delegate in the stub");
        fmt.println("org.omg.CORBA.portable.Delegate delegate = ");
        fmt.startBlock();
        fmt.println("((org.omg.CORBA.portable.ObjectImpl) " + objName + ")._get_delegate();");
        fmt.endBlock();
        fmt.println("stub._set_delegate(delegate);");
        fmt.println();
        fmt.println("return stub;");
    }

    /**
     * Emits the _stubClass field that narrow and the stub creation code read. Local interfaces
     * skip it because their narrow never uses it.
     */
    public void generateAdditionalStuff(Formatter fmt, Environment env)
    {
        if(_isLocal)
            return;
        fmt.println();
        fmt.println("private static java.lang.Class _stubClass = " + _fullStub + ".class;");
        // With the smartstubs option, the stub class can be swapped at run time. setStubClass only
        // accepts subclasses of the generated stub, because created stubs are cast to that type,
        // and resetStubClass restores the default.
        if(env.getCLParms().get("smartstubs") != null)
        {
            fmt.println();
            fmt.println("// support for smart stubs");
            fmt.println("public static void setStubClass(java.lang.Class stubClass)");
            fmt.println("{");
            fmt.startBlock();
            fmt.println("if (!" + _fullStub + ".class." + "isAssignableFrom(stubClass))");
            fmt.startBlock();
            fmt.println("throw new org.omg.CORBA.BAD_PARAM();");
            fmt.println();
            fmt.endBlock();
            fmt.println("_stubClass = stubClass;");
            fmt.endBlock();
            fmt.println("}");
            fmt.println();
            fmt.println("public static java.lang.Class getStubClass()");
            fmt.println("{");
            fmt.startBlock();
            fmt.println("return _stubClass;");
            fmt.endBlock();
            fmt.println("}");
            fmt.println();
            fmt.println("public static void resetStubClass()");
            fmt.println("{");
            fmt.startBlock();
            fmt.println("_stubClass = " + _fullStub + ".class;");
            fmt.endBlock();
            fmt.println("}");
        }
    }

    protected ASTInterface _intf;
    /**
     * Only the directly declared supers, used for extends clauses and imports. _intfs holds the
     * wider set from getAllInterfaces.
     */
    protected ASTInterface _directs[];
    protected String _stub;
    protected String _fullStub;
    protected String _skel;
    protected String _tie;
    /**
     * Simple name of the Operations interface, which equals the type name for abstract interfaces.
     */
    protected String _oper;
    /**
     * From getAllOperations. The array order fixes the skeleton dispatch indices.
     */
    protected ASTOperation _operations[];
    protected ASTInterface _intfs[];
    /**
     * Filled once by computeImports and shared by the headers of every file this generator writes.
     */
    protected Hashtable _imports;
    protected boolean _isAbstract;
    protected boolean _isLocal;
    // supertypes whose operations are written into the Operations interface instead of inherited
    private static final String _noOperationPrefix[] = {
        "org.omg.CosNaming.", "org.omg.CORBA."
    };

}
