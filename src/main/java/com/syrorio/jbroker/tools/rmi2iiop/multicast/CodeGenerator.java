/*
 * Generates the code for multicast objects. It first checks that every method from the class's
 * remote interfaces returns void and declares only RemoteException; if any method fails, the
 * process exits before any file is written. It then runs a stub generator, a skeleton generator
 * and a tie generator in turn, each given the same class, options and file list. The run succeeds
 * only if every generator that ran succeeded.
 */
package com.syrorio.jbroker.tools.rmi2iiop.multicast;

import com.syrorio.jbroker.tools.rmi2iiop.Main;
import com.syrorio.jbroker.tools.rmi2iiop.Util;
import com.syrorio.jbroker.tools.rmi2iiop.plain.LocalStubGenerator;
import com.syrorio.jbroker.tools.rmi2iiop.plain.StubGenerator;
import com.syrorio.jbroker.util.Messages;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public class CodeGenerator implements com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator {
    private Class           _class;
    private static final Messages _messages = Main._messages;

    public void setClass(Class theClass) {
        _class = theClass;
    }

    public boolean generate(Hashtable options, Vector files) {
        // Each part is generated unless its matching -no option is present.
        boolean success  = true,
                genLocal = options.get("nolocal")   == null,
                genStub  = options.get("nostub")    == null,
                genSkel  = options.get("noskel")    == null,
                genTie   = options.get("notie")     == null;

        // A skeleton is generated only for an interface; for a class, only the stub and the tie
        // are produced.
        if (!_class.isInterface()) {
            genSkel = false;
        }

        checkMOAInterface();

        if (genStub) {
            com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator generator;
            // -nolocal switches from the local stub to the plain stub.
            if (genLocal) {
                generator = new LocalStubGenerator();
            } else {
                generator = new StubGenerator();
            }
            generator.setClass(_class);
            success &= generator.generate(options, files);
        }
        if (genSkel) {
            com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator generator = new MOASkelGenerator();
            generator.setClass(_class);
            success &= generator.generate(options, files);
        }
        if (genTie) {
            com.syrorio.jbroker.tools.rmi2iiop.CodeGenerator generator =
                new MOATieGenerator();
            generator.setClass(_class);
            success &= generator.generate(options, files);
        }
        return success;
    }

    void checkMOAInterface() {
        Class rem[] = Util.getAllRemoteInterfaces(_class);
        Method m[] = Util.getUniqueMethods(rem);
        Class ex[];
        boolean err = false;

        // Every violation is printed before exiting, so the user sees all bad methods in one run.
        for (int i = 0; i < m.length; ++i) {
            if (m[i].getReturnType() != Void.TYPE) {
                System.err.println(_messages.get("rmi2iiop.multicast.error.non.void.return",
                    m[i].getName(), m[i].getDeclaringClass().getName()));
                err = true;
            }
            ex = m[i].getExceptionTypes();
            // A message is printed for each offending exception type, so one method can be
            // reported several times.
            for (int j = 0; j < ex.length; ++j) {
              // The comparison is by identity, so even a subclass of RemoteException is rejected.
              if (ex[j] != RemoteException.class) {
                System.err.println(_messages.get("rmi2iiop.multicast.error.throws.exception",
                    m[i].getName(), m[i].getDeclaringClass().getName()));
                err = true;
              }
            }
        }
        if (err) {
            System.err.println(_messages.get("rmi2iiop.multicast.error.invalid.class", _class.getName()));
            // Exits the process directly instead of returning false, so the other generators never
            // run.
            System.exit(1);
        }
    }
}
