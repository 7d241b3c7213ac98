package com.syrorio.jbroker.tools.idl2java.ast;

import com.syrorio.jbroker.tools.idl2java.parser.IDLParser;
import com.syrorio.jbroker.tools.idl2java.parser.ParseException;
import com.syrorio.jbroker.tools.idl2java.parser.Token;

import java.io.StringReader;
import java.util.Stack;
import java.util.StringTokenizer;

public class Builder
{
    private IDLParser _parser;
    private ASTModule _root;
    private Stack _scopes = new Stack();

    public Builder(IDLParser p)
    {
        _parser = p;
        _root = new ASTModule(_parser);
        // Exceptions from opening the root are swallowed; the root is pushed before
        // scope.startScope runs, so it is on the stack even if that call throws.
        try
        {
            startScope(_root, null, false);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Get the quoted string from the Token's image.
     */
    private String readQuotedString(String image)
    {
        int first, second;
        String prefix = null;

        first = image.indexOf('"');
        if (first != -1)
        {
            second = image.indexOf('"', first + 1);
            if (second != -1)
                prefix = image.substring(first + 1, second);
        }
        return prefix;
    }

    public void processPragma(String text)
    {
        StringTokenizer tokenizer = new StringTokenizer(text);
        String type = tokenizer.nextToken();

        // prefix
        if (type.equals("prefix"))
        {
            String prefix = readQuotedString(text);
            if (prefix != null)
                currentScope().setRepositoryIdPrefix(prefix);
            else
                printPragmaError("bad pragma prefix");
        }
        // ID
        else if (type.equals("ID"))
        {
            try
            {
                String scopedName = tokenizer.nextToken();
                String idString = readQuotedString(text);
                // printPragmaError ends the process, so a null id never reaches setRepositoryID.
                if (idString == null)
                    printPragmaError("bad pragma ID");
                // Resolution failures are reported inside getNodeForScopedName, which may exit. A
                // missing scoped name is reported below.
                ASTNode node = getNodeForScopedName(scopedName, "ID");

                if (node != null)
                    node.setRepositoryID(idString);
            }
            catch (Exception e)
            {
                printPragmaError("badly specified pragma ID");
            }

        }
        // version
        else if (type.equals("version"))
        {
            try
            {
                String scopedName = tokenizer.nextToken();
                // Both the name and the version token are required; the version is the raw next
                // word, not a quoted string, and a missing one lands in the catch below.
                String version = tokenizer.nextToken();
                ASTNode node = getNodeForScopedName(scopedName, "version");

                if (node != null)
                    node.setRepositoryVersion(version);
            }
            catch (Exception e)
            {
                printPragmaError("badly specified pragma version");
            }

        }
        // javaPackage
        else if (type.equals("javaPackage"))
        {
            printPragmaWarning(
                "pragma \"javaPackage\" has been deprecated " +
                "(use \"-pkgprefix\" command line argument instead)");
            // the non-standard pragma javaPackage must be used at the file level
            if (currentScope() != _root)
            {
                printPragmaError(
                    "pragma javaPackage can only be specified at file scope");
                return;
            }

            String javaPackage = readQuotedString(text);
            if (javaPackage != null)
                _root.setJavaPackage(javaPackage);
            else
                printPragmaError("badly specified pragma javaPackage");
        }
        // other pragma
        else
        {
            printPragmaWarning("ignoring pragma \"" + type + "\"");
        }
    }

    private ASTNode getNodeForScopedName(String scopedName, String pragmaName)
    {
        ASTNode node = null;
        ASTScopedName idlScopedName = null;
        try
        {
            idlScopedName = createScopedName(scopedName);
            node = idlScopedName.resolvedNode();
            // A null resolution makes this call throw, sending unresolved names into the catch
            // below, where the error exits the process.
            node.getName(); // force exception if node == null
        }
        catch (Exception e)
        {
            // If the exception comes from somewhere other than parsing or resolving, no message is
            // printed and the node is returned as is.
            if (scopedName == null)
                printPragmaError("badly specified pragma " + pragmaName);
            else if ((idlScopedName == null || node == null))
                printPragmaError("unable to resolve scoped name" +
                                 (idlScopedName == null ? "" : " " + idlScopedName._name) +
                                 " in pragma " + pragmaName);
        }
        return node;
    }

    private void printPragmaError(String text)
    {
        printPragmaWarning(text);
        System.exit(1);
    }

    private void printPragmaWarning(String text)
    {
        // The reported position is the end of the last token the parser read, hence the wording
        // after line.
        Token token = _parser.token;
        String filename = _parser.getCurrentFileName();

        System.err.println(
            filename + ":" + text +
            ", after line " + token.endLine +
            ", column " + token.endColumn);
    }

    /**
     * addMember is skipped on reopening so a reopened scope is not added to its parent twice. The
     * package and prefix are copied from the parent on every opening, so a reopened scope's prefix
     * is reset to its parent's; the root gets the empty prefix.
     */
    private void startScope(ASTScope scope, ASTScope parent, boolean reopening)
        throws ParseException
    {
        // add scope as child of parent (only if we are not already open)
        if (parent != null && reopening == false)
            parent.addMember(scope);

        _scopes.push(scope);
        scope.setParentScope(parent);

        // start new scope - inform scope ...
        scope.startScope();

        // get and set the package information
        if (parent != null)
            scope.setJavaPackage(parent.getJavaPackage());

        // get and set the repository id prefix
        scope.setRepositoryIdPrefix(
            parent == null ? "" : parent.getRepositoryIdPrefix());
    }

    public void startScope(ASTScope scope, boolean checkForReopen)
        throws ParseException
    {
        ASTScope parent = currentScope();
        if (checkForReopen)
        {
            // A member with the same name in the current scope is reopened instead, and the passed
            // scope object is dropped; the cast throws ClassCastException if that member is not a
            // scope.
            ASTScope reopening = (ASTScope) parent.getMember(scope.getName());
            if (reopening != null)
            {
                startScope(reopening, parent, true);
                return;
            }
        }

        startScope(scope, parent, false);
    }

    public void startScope(ASTScope scope)
        throws ParseException
    {
        startScope(scope, false);
    }

    public void endScope()
        throws ParseException
    {
        // The scope's own endScope runs before it is popped, e.g. ASTValue builds its state member
        // and operation arrays there; popping the root leaves currentScope throwing
        // EmptyStackException.
        currentScope().endScope();
        _scopes.pop();
    }

    public ASTScope currentScope()
    {
        return (ASTScope) _scopes.peek();
    }

    public ASTModule getRoot()
    {
        return _root;
    }

    ASTScopedName createScopedName(String name)
        throws ParseException
    {
        // The name string, e.g. ::M::T, is parsed on its own through the scoped_name rule, with
        // this builder handed to the new parser.
        StringReader strReader = new StringReader(name);
        IDLParser p = new IDLParser(strReader);
        p.setBuilder(this);

        return p.scoped_name();
    }
}
