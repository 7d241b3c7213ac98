package com.syrorio.jbroker.util;

/**
 * The installed licences. This build installs none; licensetool -create writes a replacement.
 */
public class JBrokerLicenses extends Licenses
{
    public JBrokerLicenses() {}
    static {
    }
}
