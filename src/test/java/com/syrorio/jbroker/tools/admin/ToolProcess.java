/*
 * run uses the current test class path; runOn takes any class path and puts the main class right
 * after it, then the arguments. The whole input is written and the stream closed before any output
 * is read, so the child sees end of input after it. Standard output is read to its end, then
 * standard error, then the exit code is awaited.
 */
package com.syrorio.jbroker.tools.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a tool's main class in a child JVM on the test class path (or another), feeds it standard input and
 * collects its output and exit code.
 */
public class ToolProcess {

    public int exitCode;
    public String out;
    public String err;

    public static ToolProcess run(File dir, String input, String mainClass, String... args) throws Exception {
        return runOn(System.getProperty("java.class.path"), dir, input, mainClass, args);
    }

    public static ToolProcess runOn(String classpath, File dir, String input, String mainClass, String... args)
        throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", classpath, mainClass));
        cmd.addAll(Arrays.asList(args));
        // A null dir makes the child inherit this JVM's working directory.
        Process p = new ProcessBuilder(cmd).directory(dir).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes());
        in.close();
        ToolProcess result = new ToolProcess();
        result.out = read(p.getInputStream());
        result.err = read(p.getErrorStream());
        result.exitCode = p.waitFor();
        return result;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toString();
    }
}
