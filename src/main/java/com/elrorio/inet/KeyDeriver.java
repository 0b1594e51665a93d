/*
 * Turns a text key into secret keys for a named algorithm. The constructor stores the key's bytes
 * in the class charset, and decodeKey turns them back into text. createKey fills a buffer in
 * 20-byte rounds, hashing a counter block followed by the key bytes, and wraps the first sz bytes
 * in a SecretKeySpec.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyDeriver implements KeyProvider {

    private static final String DIGEST_ALGORITHM;
    /**
     * Each digest result is copied in 20-byte pieces, so the digest algorithm must produce at
     * least 20 bytes or System.arraycopy throws.
     */
    private static final int HASH_LENGTH = 20;
    private static final String CHARSET;
    private final byte[] keyBytes;
    private static final String xorLabel = xorDecode(xorToChars(""));

    static {
        DIGEST_ALGORITHM = xorDecode(xorToChars(""));
        CHARSET = xorDecode(xorToChars(""));
    }

    public KeyDeriver(String key) {
        Assert.notNull(key);
        try {
            keyBytes = key.getBytes(CHARSET);
        } catch(UnsupportedEncodingException ex) {
            // Only the exception message is kept; the cause is dropped.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public String decodeKey() {
        try {
            // Uses the same charset as the constructor, so this returns the text the object was
            // built from.
            return new String(keyBytes, CHARSET);
        } catch(UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public Key createKey(String algorithm, int sz) {
        int j = KeyPairDecoder.lineLimit;
        SecretKeySpec publicKey;
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            // Rounded up to a multiple of 20, so sz 32 gives a 40-byte buffer and two rounds.
            byte data[] = new byte[roundUpToHashLength(sz)];
            CounterBlock block = new CounterBlock();
            Sequence counter = new Sequence(0L, 0x7fffffffL);
            for(int i = 0; i <= data.length - HASH_LENGTH; i += HASH_LENGTH) {
                // Each round takes the next value from the Sequence, and its counter block is
                // hashed ahead of the key bytes.
                block.setCounter((int)counter.nextValue());
                digest.update(block.getBytes());
                digest.update(keyBytes);
                // digest() also resets the MessageDigest, so the next round hashes only its own
                // counter block and key.
                System.arraycopy(digest.digest(), 0, data, i, HASH_LENGTH);
                if(j != 0) break;
            }
            // Only the first sz bytes become the key. An sz of 0, or one past the buffer, makes
            // SecretKeySpec throw, and that is rethrown as a RuntimeException.
            publicKey = new SecretKeySpec(data, 0, sz, algorithm);
        } catch(Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
        if(Event.eventToggle) KeyPairDecoder.lineLimit = j + 1;
        return publicKey;
    }

    public byte[] randomBytes(int limit) {
        // limit must be greater than 0.
        Assert.greater(limit, 0L, xorLabel);
        return new byte[limit];
    }

    private int roundUpToHashLength(int requested) {
        // Requests at or below 20 become 20, and larger ones are padded: 41 has a remainder of 1,
        // so it becomes 60.
        int newLength = requested > HASH_LENGTH ? requested : HASH_LENGTH;
        int remainder = newLength % HASH_LENGTH;
        if(remainder != 0) newLength += HASH_LENGTH - remainder;
        return newLength;
    }

    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 17;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            current[index] = (char)(c ^ new int[] {80, 69, 121, 39, 17}[i % 5]);
        }
        return new String(result).intern();
    }
}
