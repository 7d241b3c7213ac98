package com.syrorio.jbroker.tools.admin;

import com.syrorio.jbroker.util.Copyright;
import com.syrorio.jbroker.util.SystemProperties;
import com.syrorio.jbroker.util.security.AccessController;
import com.syrorio.jbroker.util.security.actions.SystemExit;

/**
 * Use this to set up the jBroker runtime when you're running a jBroker
 * client, say a servant.  The -lite option sets the property
 * org.omg.CORBA.ORBClass to com.syrorio.jbroker.ORBLite.  You may also provide
 * a classpath for loading your jbroker client class.
 *
 */


public class JBrokerRunner {

  private static final String _usage =
      "Usage: jbrunner [options] <class name> <parameters>\n\n" +
      "where options include:\n" +
      "    -J<runtime flag>  pass argument to the java interpreter\n" +
      "    -lite             use jBroker Lite\n" +
      "    -classpath <path> specify where to find user class files\n\n"
       + Copyright._copyright + "\n";

  private static final Class[] _mainArgs = { String[].class };


  /** 
   * @param args Arguments
   * @exception Exception if something goes wrong
   */
  public static void main(String [] args) throws Exception {
    int i, j = 0;
    boolean isLite = false, userClassFound = false;
    String classpath = null;

    // search for the target user class
    for (i = 0; i < args.length; i++) {
      if (args[i].equals("-lite"))
        isLite = true;
      else if (args[i].equals("-classpath")) {
        if (++i < args.length) classpath = args[i];
      }
      else if (!args[i].startsWith("-J")) {
        userClassFound = true;
        break;
      }
    }

    // did we find it?
    if (args.length == 0 || !userClassFound) {
      System.err.println(_usage);
      AccessController.doPrivileged(new SystemExit(1));
    }

    // get the class, from the -classpath given if any
    ClassLoader loader = JBrokerRunner.class.getClassLoader();
    if (classpath != null) {
      String[] paths = classpath.split(java.io.File.pathSeparator);
      java.net.URL[] urls = new java.net.URL[paths.length];
      for (int k = 0; k < paths.length; k++)
        urls[k] = new java.io.File(paths[k]).toURI().toURL();
      loader = new java.net.URLClassLoader(urls, loader);
    }
    Class userClass = Class.forName(args[i], true, loader);
    j = i + 1;

    // check that it isn't us
    if (userClass == JBrokerRunner.class) {
      AccessController.doPrivileged(new SystemExit(1));
    }

    // create the argument list for the main method
    String [] argv = new String [args.length - j];
    for (i = 0; i < argv.length; i++, j++)
      argv[i] = args[j];

    // set runner to "lite" mode
    if (isLite)
      SystemProperties.getSysProps().put("org.omg.CORBA.ORBClass",
    "com.syrorio.jbroker.ORBLite");

    // call the main method of the user class
    userClass.getMethod("main", _mainArgs).invoke(null, new Object [] { argv });
  }
}
