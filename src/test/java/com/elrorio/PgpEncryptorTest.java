/*
 * Encrypts a short ASCII text with armoring requested and checks that the output starts with the
 * standard OpenPGP armor header line.
 */
package com.elrorio;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PgpEncryptorTest {

    @Test
    public void armorsTheOutputWhenAsked() throws Exception {
        PgpEncryptor encryptor = new PgpEncryptor(null, 0, null, 0, 0, "user");

        byte[] output = encryptor.encryptBytes("hello".getBytes("US-ASCII"), true, false, false);

        assertTrue(new String(output, "US-ASCII").startsWith("-----BEGIN PGP MESSAGE-----"));
    }
}
