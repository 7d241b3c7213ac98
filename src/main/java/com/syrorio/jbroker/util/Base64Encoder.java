package com.syrorio.jbroker.util;

import java.util.Base64;

public class Base64Encoder {

    /**
     * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] decode(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
