package com.syrorio.jbroker.util;

import java.security.MessageDigest;

/**
 * An MD5 digest over several strings, each followed by a ':' so that the parts stay apart.
 */
public class MD5Hash {

    private MessageDigest _md5;

    public MD5Hash() throws Exception {
        _md5 = MessageDigest.getInstance("MD5");
    }

    public byte[] computeHash(String[] parts) {
        for (int i = 0; i < parts.length; i++) {
            _md5.update(parts[i].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            _md5.update((byte) ':');
        }
        return _md5.digest();
    }
}
