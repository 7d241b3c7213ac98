package com.syrorio.jbroker.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of one tool: the bundle "Messages" in the package of the class given, with
 * {0} and {1} placeholders. A missing key gives the key itself.
 */
public class Messages {

    private ResourceBundle _bundle;

    public Messages(Class c) {
        try {
            _bundle = ResourceBundle.getBundle(c.getPackage().getName() + ".Messages");
        } catch (MissingResourceException e) {
            _bundle = null;
        }
    }

    public String get(String key, Object... args) {
        String text;
        try {
            text = _bundle.getString(key);
        } catch (RuntimeException e) {
            return key;
        }
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
