package com.syrorio.jbroker.naming;

import com.syrorio.jbroker.util.StringUtil;

import org.omg.CosNaming.NameComponent;

public class NamingUtil {

    /**
     * Parses "a/b.kind/c": components are separated by '/', and the text after the last '.' of a
     * component is its kind. An empty string gives an empty name (the root context).
     */
    public static NameComponent[] parseNameString(String s) {
        String[] parts = StringUtil.tokens(s, "/");
        NameComponent[] name = new NameComponent[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int dot = parts[i].lastIndexOf('.');
            name[i] = dot < 0 ? new NameComponent(parts[i], "")
                              : new NameComponent(parts[i].substring(0, dot), parts[i].substring(dot + 1));
        }
        return name;
    }
}
