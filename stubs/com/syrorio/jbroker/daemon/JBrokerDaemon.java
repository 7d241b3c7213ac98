package com.syrorio.jbroker.daemon;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;
import com.sun.corba.ee.spi.orb.ORB;

import java.io.File;
import java.rmi.Remote;
import java.util.Properties;

import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

/**
 * Stand-in for the ORB's activation daemon, which is not part of this code base. One process that
 * serves on one port of this machine (localhost) the initial references the admin commands use:
 * "NameService" (the GlassFish transient naming service, in-process), "ActivationSystem"
 * (ActivationSystemImpl) and "Authenticator" (AuthenticatorImpl).
 *
 * Usage: JBrokerDaemon -port <port> -realm <realm file of realm "system">
 */
public class JBrokerDaemon {

  public static void main(String[] args) throws Exception {
    String port = "1050";
    File realm = new File("system");
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (args[i].equals("-port")) port = args[i + 1];
      else if (args[i].equals("-realm")) realm = new File(args[i + 1]);
    }
    Properties props = new Properties();
    props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
    props.put("org.omg.CORBA.ORBSingletonClass", "com.sun.corba.ee.impl.orb.ORBSingleton");
    props.put("com.sun.corba.ee.ORBServerHost", "localhost");
    props.put("com.sun.corba.ee.ORBServerPort", port);
    ORB orb = (ORB) org.omg.CORBA.ORB.init(new String[0], props);

    new TransientNameService(orb);
    final ActivationSystemImpl activation = new ActivationSystemImpl();
    register(orb, "ActivationSystem", activation);
    register(orb, "Authenticator", new AuthenticatorImpl(realm));
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        activation.stopAll();
      }
    });
    System.out.println("jbrokerd: serving NameService, ActivationSystem and Authenticator on localhost:"
                       + port + " (realm file " + realm + ")");
    orb.run();
  }

  static void register(ORB orb, String name, Remote servant) throws Exception {
    Util.getTie(servant).orb(orb);
    orb.register_initial_reference(name, (org.omg.CORBA.Object) PortableRemoteObject.toStub(servant));
  }
}
