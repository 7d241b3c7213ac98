/*
 * Checks how NamingUtil splits a name string: slashes separate components, the last dot splits id
 * from kind, and a trailing slash adds no empty component.
 */
package com.syrorio.jbroker.naming;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.omg.CosNaming.NameComponent;

public class NamingUtilTest {

    @Test
    public void parsesSlashSeparatedIdKindComponents() {
        assertEquals(0, NamingUtil.parseNameString("").length);
        NameComponent[] n = NamingUtil.parseNameString("apps/bank.svc/a.b.c/");
        assertEquals(3, n.length);
        assertEquals("apps", n[0].id);
        assertEquals("", n[0].kind);
        assertEquals("bank", n[1].id);
        assertEquals("svc", n[1].kind);
        assertEquals("a.b", n[2].id);
        assertEquals("c", n[2].kind);
    }
}
