package com.syrorio.jbroker.util;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Hands out the output streams of a code generation run, one per generated class.
 */
public interface StreamFactory
{
    /**
     * Returns the stream of the file for the full class name. With create the file is created (or
     * truncated); without it the stream opened earlier under that name is returned.
     */
    public OutputStream getStream(String name, boolean create);

    /**
     * Adds a java.io.File to files for each file created in this run.
     */
    public void getOpenedFiles(Vector files);
}
