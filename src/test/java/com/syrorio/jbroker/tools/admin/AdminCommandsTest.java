/*
 * Creates a realm file and starts a daemon child JVM once for the class, then drives the admin
 * command handlers in process through a client-only ORB whose initial references point at the
 * daemon's port. run swaps System.out and System.err so each command's text lands in the static
 * out and err fields read by the following assertions. wrapper instead runs a handler inside
 * CommandWrapper in a child JVM, used for login and connection failures. Tests unregister the
 * aliases they register, because the daemon's registry lives across tests and some tests expect it
 * empty.
 */
package com.syrorio.jbroker.tools.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorio.jbroker.daemon.JBrokerDaemon;
import com.syrorio.jbroker.orb.ORB;
import com.syrorio.jbroker.util.CommandHandler;
import com.syrorio.jbroker.util.Formatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * The server-administration commands against the stand-in daemon, started here on a free port.
 */
public class AdminCommandsTest {

    /**
     * Class-wide, so the realm file and the server logs stay in place for as long as the daemon
     * runs.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    static int port;
    static Process daemon;
    static ORB orb;
    /**
     * Hold the captured standard output and error of the latest run call.
     */
    static String out, err;

    /** A server for the daemon to start: it prints its arguments to its log and waits. */
    public static class Server {
        public static void main(String[] args) throws Exception {
            // log() compares against this line, so "serving a b\n" shows the server received
            // arguments a and b.
            System.out.println("serving " + String.join(" ", args));
            // Keeps the server process alive so it counts as active until stopped; main returns
            // after 60 seconds.
            Thread.sleep(60000);
        }
    }

    static int freePort() throws Exception {
        // Port 0 lets the operating system pick a free port, and closing the socket releases it
        // for the daemon or, in the no-daemon test, leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The ORB properties bin/admin-tool and CommandWrapper set, for the daemon on port p. */
    static String[] orbFlags(int p) {
        // Each reference flag has the form
        // -Dorg.omg.CORBA.ORBInitRef.<Name>=corbaloc::localhost:<p>/<Name>; for p 4000 the
        // NameService flag ends in =corbaloc::localhost:4000/NameService.
        String ref = "-Dorg.omg.CORBA.ORBInitRef.", loc = "=corbaloc::localhost:" + p + "/";
        return new String[] {ref + "NameService" + loc + "NameService", ref + "ActivationSystem" + loc + "ActivationSystem",
                             ref + "Authenticator" + loc + "Authenticator",
                             "-Dcom.sun.corba.ee.transport.ORBTCPConnectTimeouts=250:3000:100"};
    }

    @BeforeClass
    public static void startDaemon() throws Exception {
        File realm = new File(tmp.getRoot(), "system");
        // The realm gets user joe with password secret, which the login test relies on.
        assertEquals(0, ToolProcess.run(null, "add joe\nsecret\nsave\nquit\n", BasicRealmTool.class.getName(),
                                        "-realm", realm.getPath()).exitCode);
        port = freePort();
        File log = new File(tmp.getRoot(), "daemon.out");
        daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                                    System.getProperty("java.class.path"), JBrokerDaemon.class.getName(),
                                    "-port", "" + port, "-realm", realm.getPath())
            .redirectErrorStream(true).redirectOutput(log).start();
        // Waits at most 100 times 100 ms, about 10 seconds, for the daemon's log to contain
        // "serving", and carries on without failing if it never does.
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("serving")); i++)
            Thread.sleep(100);

        Properties props = new Properties();
        // Turns each -Dkey=value flag back into a property: substring(2) drops "-D" and the split
        // is at the first '=', so the value keeps its ':' characters.
        for (String f : orbFlags(port)) props.put(f.substring(2, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        props.put("ORBClientOnly", "true");
        props.put("org.omg.CORBA.ORBClass", "com.syrorio.jbroker.ORBLite");
        props.put("org.omg.CORBA.ORBSingletonClass", "com.syrorio.jbroker.orb.SingletonORB");
        // Cast to the jBroker ORB type because the handlers' constructors take that type.
        orb = (ORB) org.omg.CORBA.ORB.init(new String[0], props);
    }

    @AfterClass
    public static void stopDaemon() throws Exception {
        // orb is null when startDaemon failed before init; the daemon is waited for so it is gone
        // before the class ends.
        if (orb != null) orb.destroy();
        daemon.destroy();
        daemon.waitFor();
    }

    static int run(Class<? extends CommandHandler> handler, String... args) throws Exception {
        // The original streams are restored in finally even when handleCommand throws, and out and
        // err are filled in either case.
        PrintStream o = System.out, e = System.err;
        ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bo, true));
        System.setErr(new PrintStream(be, true));
        try {
            // The handler is built through its constructor taking the ORB, and handleCommand's int
            // is what tests compare: 0 on success, 1 for rejected option sets or an unreadable
            // desc file, 2 when the server state forbids the command.
            return handler.getConstructor(ORB.class).newInstance(orb).handleCommand(args);
        }
        finally {
            System.setOut(o);
            System.setErr(e);
            out = bo.toString();
            err = be.toString();
        }
    }

    /** CommandWrapper in a child JVM as bin/admin-tool starts it, for the daemon on port p. */
    static ToolProcess wrapper(int p, String input, String handler, String... args) throws Exception {
        String[] flags = orbFlags(p);
        String[] rest = new String[flags.length + 1 + args.length];
        System.arraycopy(flags, 0, rest, 0, flags.length);
        rest[flags.length] = CommandWrapper.class.getName();
        // rest is the flags, then CommandWrapper's class name, then the handler arguments: with 4
        // flags and 2 arguments it has 7 entries, CommandWrapper at index 4.
        System.arraycopy(args, 0, rest, flags.length + 1, args.length);
        // ToolProcess puts its "main class" right after the class path, where a JVM flag fits too
        return ToolProcess.run(null, input, "-DCommandHandler=" + CommandWrapper.class.getPackage().getName() + "."
                               + handler, rest);
    }

    String[] register(String alias, String... more) throws Exception {
        // a and b come last after -args, which is why log() later expects "serving a b".
        String[] args = {"-alias", alias, "-main", Server.class.getName(), "-classpath",
                         System.getProperty("java.class.path"), "-logdir", tmp.getRoot().getPath(), "-args", "a", "b"};
        // Failing here stops the calling test at once, and the array is returned so a test can
        // repeat the same registration.
        assertEquals(0, run(RegisterServer.class, args));
        return args;
    }

    static String log(String alias) throws Exception {
        File f = new File(tmp.getRoot(), alias + ".log");
        // Polls up to about 10 seconds for a non-empty log named after the alias; if the file
        // never appears, readAllBytes throws.
        for (int i = 0; i < 100 && !(f.exists() && f.length() > 0); i++) Thread.sleep(100);
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void regservRegistersOnceAndStartsFromADescFile() throws Exception {
        String[] args = register("reg");
        assertTrue(out.contains("Server registered successfully."));
        assertEquals(2, run(RegisterServer.class, args));
        assertTrue(err.contains("reg is already registered"));

        File desc = tmp.newFile("regd.properties");
        Files.write(desc.toPath(), ("alias=regd\nmain=" + Server.class.getName() + "\nargs=x y\nlogdir=" + tmp.getRoot()
                                    + "\nclasspath=" + System.getProperty("java.class.path") + "\n").getBytes());
        // With -start the daemon also launches the server registered from the properties file.
        assertEquals(0, run(RegisterServer.class, "-desc", desc.getPath(), "-start"));
        assertTrue(out.contains("Server registered and started successfully."));
        assertEquals("serving x y\n", log("regd"));
        assertEquals(0, run(StopServer.class, "-alias", "regd"));
        assertEquals(0, run(UnregisterServer.class, "-alias", "regd"));
        assertEquals(0, run(UnregisterServer.class, "-alias", "reg"));

        // a desc file that stops reading half way (at the Windows path, a bad unicode escape) registers nothing
        Files.write(desc.toPath(), ("alias=half\nmain=M\nlogdir=C:\\users\\me\n").getBytes());
        assertEquals(1, run(RegisterServer.class, "-desc", desc.getPath()));
        assertTrue(out.contains("Unable to read properties file."));
        // Code 2, the same as for an unknown alias, shows "half" was never registered.
        assertEquals(2, run(ListServer.class, "-alias", "half"));
    }

    @Test
    public void listservListsRegisteredActiveAndOneDescriptor() throws Exception {
        assertEquals(0, run(ListServer.class, "-registered"));
        assertTrue(out.contains("No servers are currently registered."));
        assertEquals(0, run(ListServer.class, "-active"));
        assertTrue(out.contains("No servers are currently active."));
        register("list");
        assertEquals(0, run(ListServer.class, "-registered"));
        assertTrue(out.contains("list - " + Server.class.getName()));
        assertEquals(0, run(ListServer.class, "-alias", "list"));
        assertTrue(out.contains("main:      " + Server.class.getName()));
        assertTrue(out.contains("args:      a b"));
        assertEquals(2, run(ListServer.class, "-alias", "none"));
        assertTrue(err.contains("none is not registered"));
        assertEquals(0, run(UnregisterServer.class, "-alias", "list"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // printServers can write the active listing to any Formatter, here a byte buffer, without
        // the stream capture of run.
        new ListServer(orb).printServers(null, null, new Formatter(b), "active");
        assertTrue(b.toString().contains("No servers are currently active."));
    }

    @Test
    public void startservRunsTheServerAndStopservEndsIt() throws Exception {
        register("run");
        assertEquals(0, run(StartServer.class, "-alias", "run"));
        assertTrue(out.contains("Server started successfully."));
        assertEquals("serving a b\n", log("run"));
        assertEquals(0, run(ListServer.class, "-active"));
        assertTrue(out.contains("run - "));
        assertEquals(2, run(StartServer.class, "-alias", "run"));
        assertTrue(out.contains("run is already running"));
        assertEquals(0, run(StopServer.class, "-alias", "run"));
        assertTrue(out.contains("Server stopped successfully."));
        assertEquals(0, run(ListServer.class, "-active"));
        assertTrue(out.contains("No servers are currently active."));
        assertEquals(2, run(StopServer.class, "-alias", "run"));
        assertTrue(out.contains("run is not running"));
        assertEquals(2, run(StartServer.class, "-alias", "nobody"));
        assertTrue(out.contains("nobody is not registered"));
        assertEquals(0, run(UnregisterServer.class, "-alias", "run"));
    }

    @Test
    public void chngservChangesTheDescriptor() throws Exception {
        register("chg");
        // "-args c" replaces both earlier arguments, so the listing then shows just c.
        assertEquals(0, run(ChangeServer.class, "-alias", "chg", "-args", "c"));
        assertTrue(out.contains("Server definition changed successfully."));
        run(ListServer.class, "-alias", "chg");
        assertTrue(out.contains("args:      c\n"));
        File desc = tmp.newFile("chg.properties");
        Files.write(desc.toPath(), "alias=chg\nmain=other.Main\n".getBytes());
        // A desc file with only alias and main changes main for that alias.
        assertEquals(0, run(ChangeServer.class, "-desc", desc.getPath()));
        run(ListServer.class, "-alias", "chg");
        assertTrue(out.contains("main:      other.Main"));
        assertEquals(0, run(UnregisterServer.class, "-alias", "chg"));
    }

    @Test
    public void unregservRemovesTheServer() throws Exception {
        register("gone");
        assertEquals(0, run(UnregisterServer.class, "-alias", "gone"));
        assertTrue(out.contains("Server unregistered successfully."));
        run(ListServer.class, "-registered");
        assertFalse(out.contains("gone"));
        assertEquals(2, run(UnregisterServer.class, "-alias", "gone"));
        assertTrue(out.contains("gone is not registered"));
    }

    @Test
    public void listncListsRootAndNestedContexts() throws Exception {
        NamingContext root = Util.getRootNamingContext(orb);
        NamingContext apps = root.bind_new_context(new NameComponent[] {new NameComponent("apps", "")});
        root.bind_new_context(new NameComponent[] {new NameComponent("empty", "")});
        root.bind(new NameComponent[] {new NameComponent("obj", "svc")}, orb.resolve_initial_references("ActivationSystem"));
        // 120 bindings of kind k, each bound to the root context object, so the full listing must
        // show all of them while -max 5 limits the IOR listing below.
        for (int i = 0; i < 120; i++) apps.bind(new NameComponent[] {new NameComponent("s" + i, "k")}, root);

        assertEquals(0, run(ListNamingContext.class));
        // The last column tells whether a binding is itself a naming context: true for apps, false
        // for obj.svc.
        assertTrue(out.contains("apps \t     \ttrue"));
        assertTrue(out.contains("obj  \tsvc  \tfalse"));
        // A path argument "/apps" lists the same context that -context apps lists below.
        assertEquals(0, run(ListNamingContext.class, "/apps"));
        // Splitting gives one more piece than there are matches, hence the minus one.
        assertEquals(120, out.split("\tk    \tfalse").length - 1);
        assertEquals(0, run(ListNamingContext.class, "-context", "apps", "-listIORs", "-max", "5"));
        assertEquals(5, out.split("\tfalse\tIOR:").length - 1);
        // "obj.svc" parses as id obj, kind svc, bound to an object that is not a context, so the
        // command gives 2.
        assertEquals(2, run(ListNamingContext.class, "obj.svc"));
        assertTrue(out.contains("not a NamingContext"));
        assertEquals(2, run(ListNamingContext.class, "-context", "empty"));
        assertTrue(out.contains("no bindings found"));
    }

    @Test
    public void loginGoesOnOnlyWithTheRightPassword() throws Exception {
        // The wrapper prompts for login and password on standard output and reads them from the
        // given input; the right pair lets ListServer run.
        ToolProcess p = wrapper(port, "joe\nsecret\n", "ListServer", "-login", "-registered");
        assertEquals(0, p.exitCode);
        assertTrue(p.out.contains("login: password: "));
        assertTrue(p.out.contains("No servers are currently registered."));
        p = wrapper(port, "joe\nwrong\n", "RegisterServer", "-alias", "x", "-main", "M", "-login");
        assertEquals(1, p.exitCode);
        assertTrue(p.err.contains("Login failed for user joe"));
        // The in-process listing confirms that RegisterServer registered nothing after the failed
        // login.
        assertEquals(0, run(ListServer.class, "-registered"));
        assertTrue(out.contains("No servers are currently registered."));
    }

    @Test
    public void withoutADaemonCommandsFailWithAMessage() throws Exception {
        // Nothing is expected to listen on this port, so each call fails to connect.
        int none = freePort();
        ToolProcess p = wrapper(none, "", "StartServer", "-alias", "x");
        assertEquals(1, p.exitCode);
        assertTrue(p.err.startsWith("\nCOMM_FAILURE: "));
        p = wrapper(none, "", "ListNamingContext");
        assertEquals(1, p.exitCode);
        assertTrue(p.err.contains("Connection failure"));
    }

    @Test
    public void optionSetsAreTriedInTurn() throws Exception {
        // Each call mixes options from different option sets or leaves an option without its
        // value, so the handler rejects the arguments with 1.
        assertEquals(1, run(RegisterServer.class, "-desc", "f", "-alias", "x", "-main", "M"));
        assertEquals(1, run(RegisterServer.class, "-alias", "x", "-args", "a"));
        assertEquals(1, run(ChangeServer.class, "-desc", "f", "-args", "a"));
        assertEquals(1, run(ListServer.class, "-registered", "-active"));
        assertEquals(1, run(StartServer.class));
        assertEquals(1, run(ListNamingContext.class, "-context"));
        assertEquals(1, run(ListNamingContext.class, "-context", "a", "-max"));
    }
}
