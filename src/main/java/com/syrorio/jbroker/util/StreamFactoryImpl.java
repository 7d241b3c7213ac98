/*
 * Maps each full class name to a .java file under the destination directory and keeps each opened
 * stream in a table keyed by that name, so getStream without create hands back the same stream.
 * Each file opened is recorded once in a list that getOpenedFiles appends to the caller's vector.
 */
package com.syrorio.jbroker.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes each class to destDir/<package path>/<Name>.java.
 */
public class StreamFactoryImpl implements StreamFactory
{
    private File _destDir;
    private boolean _verbose;
    private Hashtable _streams = new Hashtable();
    private Vector _files = new Vector();

    public StreamFactoryImpl(File destDir, boolean verbose)
    {
        _destDir = destDir;
        _verbose = verbose;
    }

    public OutputStream getStream(String name, boolean create)
    {
        OutputStream os = (OutputStream) _streams.get(name);
        if (os != null && !create)
            return os;
        // For example "a.b.C" under destDir "gen" becomes gen/a/b/C.java on a Unix file system,
        // and a name without dots lands directly in destDir.
        File file = new File(_destDir, name.replace('.', File.separatorChar) + ".java");
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        if (_verbose && create)
            System.out.println("creating: " + file.getPath());
        try {
            // Without create the file opens in append mode, so a name not yet in the table is
            // appended to rather than truncated.
            os = new FileOutputStream(file, !create);
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
        _streams.put(name, os);
        if (!_files.contains(file))
            _files.addElement(file);
        return os;
    }

    public void getOpenedFiles(Vector files)
    {
        for (int i = 0; i < _files.size(); i++)
            files.addElement(_files.elementAt(i));
    }
}
