package com.syrorio.jbroker.util;

/**
 * The copyright line appended to every usage text.
 */
public class Copyright {

    public static final String _copyright = "Copyright (c) Syrorio. All rights reserved.";
}
