package com.syrorio.jbroker.tools.idl2java.preprocess;

import com.syrorio.jbroker.tools.idl2java.Main;
import com.syrorio.jbroker.util.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This class is responsible for processing all the preprocessor 
 * directives specified in an IDL file.  This class iterates
 * over the file finding the instances of the preprocessor
 * directives.  When it encounters a #include line, it opens that
 * file (following an include path) and processes it.  This 
 * algorithm performs simple depth-first searches of the possibly
 * cyclic #include dependency graph.
 */
public class PreProcessor {
    /**
     * FileElements of the files being processed, innermost include on top; fatalError reads the
     * top entry for the file name and line.
     */
    private Stack _openFiles = new Stack();
    private File[] _dirs = new File[0];  /* Empty list of include dirs */
    /**
     * Maps each defined name to itself; only the presence of a key is tested by #ifdef and
     * #ifndef.
     */
    private Hashtable _definitions = new Hashtable();

    /**
     * Lengths used to cut the keyword off a trimmed line that starts with it, leaving only the
     * operand text.
     */
    private static int _ifdefLen = "#ifdef".length();
    private static int _ifndefLen = "#ifndef".length();
    private static int _undefLen = "#undef".length();
    private static int _defineLen = "#define".length();
    private static int _includeLen = "#include".length();
    private static final Messages _messages = Main._messages;
    private static final boolean _debug = false;


    /**
     * Constructor
     *
     * @param includePaths An array of include paths in which to search for files 
     *                     to be included during processing (#include)
     * @param definitions An array of definitions auto defined
     */
    public PreProcessor(String[] includePaths, String[] definitions) {
        // Handle any explicit include paths.
        if (includePaths != null) {
            _dirs = new File[includePaths.length];
            for (int i = 0; i < includePaths.length; i++) {
                _dirs[i] = new File(includePaths[i]);
                if (!_dirs[i].isDirectory()) {
                    System.err.println(_messages.get("idl2java.error.not.directory", 
                                                     includePaths[i]));
                    // A path that is not a directory aborts construction with an Error, not a
                    // PreProcessException.
                    throw new Error();
                }
            }
        }

        // "JAVA" is automatically defined when processing any files
        // passed to IDL2J
        _definitions.put("JAVA", "JAVA");

        // Additional predefines
        if (definitions != null) {
            for (int i = 0; i < definitions.length; i++) {
                _definitions.put(definitions[i], definitions[i]);
            }
        }
    }

    /**
     * Translate IDL file by resolving all processing directives
     * @param inputFile Filename to be processed
     * @param outputFile Filename to be stored
     * @exception PreProcessException Errors occur while IDL file is processed
     */
    public void process(String inputFile, String outputFile) 
        throws PreProcessException 
    {
        try (PrintWriter out = new PrintWriter(new FileOutputStream(new File(outputFile)))) {
            process(inputFile, out);
            out.flush();
        } catch (OutOfMemoryError oome) {
            // Caught before Throwable so the memory error stays attached as the detail; every
            // other failure keeps only its message.
            throw new PreProcessException(_messages.get("idl2java.error.out.of.memory"),
                                          oome);
        } catch (Throwable t) {
            // Map any random "unexpected" exceptions to a PreProcessException
            throw new PreProcessException(t.getMessage());
        }
    }

    /**
     * Opens a file.  Throws a PreProcessException if the file is not found or
     * is not readable.
     *
     * @param filename The file to open.
     * @returns A reader connected to the file.
     */
    private BufferedReader openFile(String filename) 
        throws PreProcessException, FileNotFoundException 
    {
        // The file might either already be in the current directory or 
        // whatever user directory IDL2J was started from, or it might
        // be located in one of the include directories.
        File f = new File(filename);

        // Look in the current directory...
        if (!f.exists()) {
            // Reached only when the name does not resolve against the working directory. Include
            // directories are tried in order and the first hit wins; if none match, f is the last
            // candidate and fails the check below.
            for (int i = 0; i < _dirs.length; i++) {
                // ...then in each of the include directories
                f = new File(_dirs[i], filename);

                if (f.exists()) {
                    break;
                }
            }
	}

        // Do one final check to make sure f can be opened for reading
        if (!f.exists()) {
            fatalError(_messages.get("idl2java.error.unable.to.find.idl",
                                         filename));
        }

        if (!f.isFile() || !f.canRead()) {
            fatalError(_messages.get("idl2java.error.not.readable",
                                         filename));
	}

        return new BufferedReader(new FileReader(f));
    }

    /**
     * Launches a PreProcessException with formatted message.
     *
     * @param message The message to embed in the exception.
     * @param lineNum The current line number (globally in scope).
     * @exception PreProcessException Whatever was passed to the function.
     */
    private void fatalError(String message, int lineNum) 
        throws PreProcessException 
    {
        String shortName = null;
        // With no open file the message stays unprefixed. This happens when the top-level file
        // cannot be opened, because it is pushed only after opening.
        if (_openFiles.size() > 0) {
            // A non-positive line means the current line of the innermost file.
            if (lineNum <= 0)
                lineNum = ((FileElement)_openFiles.peek())._lineNum;

            // Find the filename (after the last slash)
            String s = ((FileElement)_openFiles.peek())._fileName;
            // lastIndexOf gives -1 when there is no separator, so +1 keeps the whole name; with
            // '/' as separator, "dir/x.idl" gives "x.idl".
            shortName = s.substring(s.lastIndexOf(System.getProperty("file.separator")) + 1);
        }
        String msg = shortName == null ? 
            message : shortName + ":" + message + ", at line " + lineNum;
        throw new PreProcessException(msg);
    }

    /**
     * Launches a PreProcessException with formatted message.
     *
     * @param message The message to embed in the exception.
     * @exception PreProcessException Whatever was passed to the function
     */
    private void fatalError(String message) throws PreProcessException {
        fatalError(message, -1);
    }

    /**
     * Process IDL file  
     *      
     * @param filename Filename to be processed
     * @param out Output stream to store processed file
     */
    private void process(String filename, PrintWriter out) 
        throws Exception 
    {
        Stack stack = new Stack();  // Used to check for balanced #if* and #else
        boolean isOpen = true;
        // While true, the next emitted text line gets a #line directive first. Every directive
        // line sets it, #include included, so text after a nested file resumes with the parent's
        // line number.
        boolean emitLineDirective = true;

        FileElement me = new FileElement(filename);
        checkForRecursion(me);
        BufferedReader in = openFile(filename);
        // Pushed only after a successful open, so a missing #include target is reported against
        // the including file and its current line.
        _openFiles.push(me);

        // Now process the file line by line
        printLineDirective(out, 1, filename);
        while (true) {
            String currentLine = in.readLine();
            // Incremented before the null check, so at end of file it is one past the last line.
            me._lineNum++;
            if (currentLine == null)
                break;

            // Process any lines that are directives here
            String trimmed = currentLine.trim();
            // The keyword must directly follow '#'; with blanks in between, no keyword matches.
            if (trimmed.startsWith("#")) {
                emitLineDirective = true;

                if (trimmed.startsWith("ifdef", 1)) {
                    // The sign records whether the enclosing region was open and the magnitude is
                    // the #if* line. Lines start at 1, so the sign is never ambiguous. At line 12
                    // an open region pushes 12 and a closed one pushes -12.
                    stack.push(isOpen ? 
                               new Integer(me._lineNum) : 
                               new Integer(-1 * me._lineNum));
                    // Inside a closed region the condition is not evaluated and isOpen stays false
                    // until the matching #endif.
                    if (isOpen) {
                        StringTokenizer tokens = 
                            new StringTokenizer(trimmed.substring(_ifdefLen));
                        String token = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                        if (token == null)
                            fatalError(_messages.get("idl2java.error.bad.ifdef"));

                        // Only the first token after the keyword is used; the rest of the line is
                        // ignored.
                        isOpen = _definitions.get(token) != null;
                    }
                } else if (trimmed.startsWith("ifndef", 1)) {
                    stack.push(isOpen ? 
                               new Integer(me._lineNum) : 
                               new Integer(-1 * me._lineNum));
                    if (isOpen) {
                        StringTokenizer tokens = 
                            new StringTokenizer(trimmed.substring(_ifndefLen));
                        String token = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                        if (token == null)
                            fatalError(_messages.get("idl2java.error.bad.ifndef"));


                        isOpen = _definitions.get(token) == null;
                    }
                } else if (trimmed.startsWith("else", 1)) {
                    if (stack.size() == 0)
                        fatalError(_messages.get("idl2java.error.dangling.else"));

                    // Only toggle when the enclosing block is open
                    if (((Integer)stack.peek()).intValue() > 0)
                        isOpen = !isOpen;
                } else if (trimmed.startsWith("endif", 1)) {
                    if (stack.size() == 0) {
                        fatalError(_messages.get("idl2java.error.dangling.endif"));
                    }
                    int i = ((Integer)stack.pop()).intValue();
                    // Restores the state from before the matching #if*: open only if the popped
                    // entry was positive.
                    isOpen = i > 0;
                } else if (isOpen) {
                    // Inside a closed region all other directives are dropped unchecked, unknown
                    // ones included.
                    if (trimmed.startsWith("undef", 1)) {
                        StringTokenizer tokens = 
                            new StringTokenizer(trimmed.substring(_undefLen));

                        String token = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                        if (token == null)
                            fatalError(_messages.get("idl2java.error.bad.undef"));

                        _definitions.remove(token);
                    } else if (trimmed.startsWith("define ", 1)) {
                        // The keyword must be followed by a space; "#define" alone or followed by
                        // a tab is reported as an unknown directive.
                        StringTokenizer tokens = 
                            new StringTokenizer(trimmed.substring(_defineLen));
                        String token = tokens.hasMoreTokens() ? tokens.nextToken() : null;
                        if (token == null)
                            fatalError(_messages.get("idl2java.error.bad.define"));

                        // Only the name is recorded; any value after it is ignored.
                        _definitions.put(token, token);
                    } else if (trimmed.startsWith("pragma", 1)) {
                        out.println(currentLine);
                    } else if (trimmed.startsWith("line", 1)) {
                        out.println(currentLine);
                    } else if (trimmed.startsWith("include", 1)) {
                        // The included file is expanded in place by a recursive call, which emits
                        // its own "#line 1" and its own trailing prefix reset.
                        String s = 
                            readIncludedFile(currentLine.substring(_includeLen));
                        process(s, out);
                    } else {
                        fatalError(_messages.get("idl2java.error.unknown.directive"));
                    }
                }
            } else {
                if (isOpen) {
                    if (emitLineDirective) {
                        printLineDirective(out, me._lineNum, filename);
                        emitLineDirective = false;
                    }

                    out.println(currentLine);
                }
            }
        }

        if (!stack.empty()) {
            // Reports the outermost unclosed #if*, which sits at the bottom of the stack.
            int i = ((Integer)stack.elementAt(0)).intValue();
            if (i < 0) {
                // Pushed while closed; make it positive
                i = (-1 * i);
            }
                
            fatalError(_messages.get("idl2java.error.end.of.file"), i);
        }

        // Turn off #pragma prefix scoping
        out.println("#pragma prefix \"\"");

        // Popped only on normal completion; when an exception is thrown, this entry stays on the
        // stack.
        _openFiles.pop();

        in.close();
    }

    /**
     * Get an included filename
     *
     * @param directiveLine The current line of IDL file, containing #include 
     *                      directive
     * @return An included file name
     */
    private String readIncludedFile(String directiveLine) 
        throws PreProcessException 
    {
        String filename = null;
        // The quoted form is tried first, and an unterminated quote falls back to the <...> form.
        // openFile searches both forms the same way. For example, ' "a.idl"' gives a.idl.
        int firstIndex = directiveLine.indexOf('"');

        // Check for form ".*"
        if (firstIndex != -1) {
            int secondIndex = directiveLine.indexOf('"', firstIndex + 1);
            if (secondIndex != -1) {
                filename = directiveLine.substring(firstIndex + 1, secondIndex);
                return filename;
            }
        }

        // Check for form <.*>
        firstIndex = directiveLine.indexOf('<');
        if (firstIndex != -1) {
            int secondIndex = directiveLine.indexOf('>', firstIndex + 1);
            if (secondIndex != -1) {
                filename = directiveLine.substring(firstIndex + 1, secondIndex);
                return filename;
            }
        }
        
        fatalError(_messages.get("idl2java.error.bad.include"));
        // Not reached, because fatalError always throws.
        return null;
    }

    /**
     * Print IDL File header
     *
     * @param out Output stream to store processed file
     * @param lineNum Current processing line
     * @param filename Filename of file currently being processed
     */
    private void printLineDirective(PrintWriter out, int lineNum, String filename) {
        // For example, line 5 of a.idl gives: #line 5 "a.idl".
        out.println("#line " + lineNum + " " + "\"" + filename + "\"");
    }

    /**
     * Check for recursion
     *
     * @param me Filename currently processing
     */
    private void checkForRecursion(FileElement me) 
        throws PreProcessException 
    {
        // Sanity check that the file we're about to include has 
        // not already been added to the dependency graph
        for (int i = 0; i < _openFiles.size(); i++) {
            // Names are compared as written, so the same file reached through different paths does
            // not match.
            if (me._fileName.equals(((FileElement)_openFiles.elementAt(i))._fileName)) {
                fatalError(_messages.get("idl2java.error.recursion"));
            }
        }
    }

    /**
     * Main routine
     *
     *      java com.syrorio.jbroker.tools.idl2java.preprocess.PreProcessor [filename to be processed] [output filename]
     *
     * @param args Argument passed on command line
     */
    public static void main(String args[]) {
        // Uses no include paths and no predefines beyond JAVA, and expects the input and output
        // names as the first two arguments.
        PreProcessor p = new PreProcessor(null, null);
        try {
            p.process(args[0], args[1]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
