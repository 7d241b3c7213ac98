package com.syrorio.jbroker.util;

import java.util.Properties;

public class SystemProperties {

    /**
     * Returns the live system properties.
     */
    public static Properties getSysProps() {
        return System.getProperties();
    }
}
