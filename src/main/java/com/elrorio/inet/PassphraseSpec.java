/*
 * Turns a passphrase and a salt into a cipher key and an initialisation vector. createKey chains
 * MD5 digests until the requested key length is filled, and randomBytes returns the salt, padded
 * with zeros, as the vector.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key of an encrypted private key file: derived from the passphrase and the salt with repeated
 * MD5 digests (the first eight salt bytes); the salt is also the initialisation vector.
 */
public class PassphraseSpec implements KeyProvider {

    private static final int SALT_LENGTH = 8;

    private final byte[] passphrase;

    private final byte[] salt;

    public PassphraseSpec(String passphrase, byte[] salt) {
        Assert.notNull(passphrase);
        Assert.notNull(salt);
        // Uses the platform default charset, so for non-ASCII passphrases the derived key depends
        // on that setting.
        this.passphrase = passphrase.getBytes();
        // The salt is cloned, so later changes to the caller's array do not alter the derived
        // keys.
        this.salt = salt.clone();
    }

    public Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] key = new byte[keySize];
        byte[] previous = new byte[0];
        int done = 0;
        // Each round digests the previous digest, the passphrase and at most eight salt bytes. For
        // example, a 24-byte key takes two 16-byte rounds: all 16 bytes of the first, then 8 of
        // the second.
        while (done < keySize) {
            digest.update(previous);
            digest.update(passphrase);
            digest.update(salt, 0, Math.min(SALT_LENGTH, salt.length));
            previous = digest.digest();
            int n = Math.min(previous.length, keySize - done);
            System.arraycopy(previous, 0, key, done, n);
            done += n;
        }
        return new SecretKeySpec(key, algorithm);
    }

    public byte[] randomBytes(int numberOfBytes) {
        byte[] iv = new byte[numberOfBytes];
        // Bytes past the salt's length stay zero, and a salt longer than numberOfBytes is cut
        // short.
        System.arraycopy(salt, 0, iv, 0, Math.min(numberOfBytes, salt.length));
        return iv;
    }
}
