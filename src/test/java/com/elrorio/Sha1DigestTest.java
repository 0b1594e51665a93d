/*
 * Checks Sha1Digest against a fixed digest of "abc" and against the platform's SHA-1
 * MessageDigest.
 */
package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class Sha1DigestTest {

    private static String hex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        // OR-ing 0x100 forces three hex digits and substring(1) drops the 1: byte 0x0a gives 10a,
        // then 0a.
        for (int i = 0; i < bytes.length; i++)
            result.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        return result.toString();
    }

    @Test
    public void digestsShortAndMultiBlockMessages() throws Exception {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1Digest().digest("abc".getBytes("US-ASCII"))));

        byte[] message = new byte[1000];
        for (int i = 0; i < message.length; i++)
            message[i] = (byte) (i * 7);
        Sha1Digest digest = new Sha1Digest();
        // 300 bytes is four 64-byte blocks plus 44, so this update must continue a partly filled
        // block.
        digest.update(message, 0, 300);
        digest.update(message, 300, 700);
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(message)), hex(digest.digest()));
    }
}
