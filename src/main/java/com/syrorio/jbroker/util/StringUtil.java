/*
 * Helpers that pad text to a column width for aligned output and split a string on any of a set of
 * delimiter characters.
 */
package com.syrorio.jbroker.util;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public class StringUtil {

    /**
     * Prints s left-justified and padded with spaces to width, without a newline.
     */
    public static void print(String s, int width, PrintWriter out) {
        out.print(s);
        // A string already at or past width is printed whole, with no padding and no truncation.
        for (int i = s.length(); i < width; i++) out.print(' ');
    }

    public static String[] tokens(String s, String delims) {
        StringTokenizer st = new StringTokenizer(s, delims);
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++) result[i] = st.nextToken();
        return result;
    }
}
