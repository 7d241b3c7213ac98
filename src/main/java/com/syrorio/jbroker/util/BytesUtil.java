/*
 * Prints bytes in hex for reading by eye; an empty array prints no line at all.
 */
package com.syrorio.jbroker.util;

import java.io.PrintWriter;

public class BytesUtil {

    /**
     * Writes b as hex, 16 bytes a line.
     */
    public static void dump(PrintWriter out, byte[] b) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // OR-ing with 0x100 keeps a leading zero: 0x0a becomes "10a", and substring(1) gives
            // "0a".
            line.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1)).append(' ');
            if (i % 16 == 15 || i == b.length - 1) {
                out.println(line.toString().trim());
                line.setLength(0);
            }
        }
    }
}
