/*
 * Code generators write source through this writer and pair startBlock with endBlock around nested
 * code. The indent is added lazily, just before the first character of a line, so a blank line
 * gets no indent.
 */
package com.syrorio.jbroker.util;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * A PrintWriter that indents. startBlock and endBlock change the indent level, and the indent
 * is written before the first character of each line, whichever PrintWriter method writes it.
 */
public class Formatter extends PrintWriter {

    private String  _indentUnit;
    private int     _level = 0;
    private boolean _lineStart = true;

    public Formatter(OutputStream out) {
        this("    ", out);
    }

    public Formatter(String indentUnit, OutputStream out) {
        super(out);
        _indentUnit = indentUnit;
    }

    public void startBlock() {
        _level++;
    }

    public void endBlock() {
        // The level never goes below zero, so an extra endBlock is ignored.
        if (_level > 0) _level--;
    }

    public void startBlock(String s) {
        println(s);
        startBlock();
    }

    public void endBlock(String s) {
        endBlock();
        println(s);
    }

    public void printHeading(String heading) {
        println("//");
        println("// " + heading);
        println("//");
    }

    public void write(int c) {
        indent(c);
        super.write(c);
    }

    /**
     * Every character is routed through write(int) so that indent sees each one.
     */
    public void write(char[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) write(buf[i]);
    }

    public void write(String s, int off, int len) {
        for (int i = off; i < off + len; i++) write(s.charAt(i));
    }

    /**
     * PrintWriter's println writes the line separator straight to the underlying writer, bypassing
     * write(int), so the line start must be set here.
     */
    public void println() {
        super.println();
        _lineStart = true;
    }

    private void indent(int c) {
        if (c == '\n' || c == '\r') {
            _lineStart = true;
        } else if (_lineStart) {
            _lineStart = false;
            // super.write is used so the indent itself does not pass through indent again.
            for (int i = 0; i < _level; i++) super.write(_indentUnit, 0, _indentUnit.length());
        }
    }
}
