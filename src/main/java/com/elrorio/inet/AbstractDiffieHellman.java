/*
 * Implements the Diffie-Hellman arithmetic for a key exchange handler. Subclasses supply the
 * generator, the prime modulus and an optional JCA provider name. generateKeyPair makes a key pair
 * in that group, and computeSharedSecret raises the peer's public value to a private exponent
 * modulo the prime. initialize registers the two shared serializers on the session and then calls
 * the onProcessed hook, which does nothing by default.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class AbstractDiffieHellman extends BaseCommandContext implements ConnectHandler {
    public static final BigInteger TWO;
    public static final BigInteger PRIME_HEX;
    protected static final String keyAlgorithm;
    protected static final PacketSerializer[] groups;
    protected final BigInteger generator;
    protected final BigInteger prime;
    protected final String provider;
    protected final Logger logger;
    /**
     * Logger name, produced by decode when the class is initialized, like the other static texts.
     */
    private static final String strings = decode(toChars(""));

    static {
        keyAlgorithm = decode(toChars(""));
        TWO = BigInteger.valueOf(2L);
        // Parsed in base 16, so the decoded text must hold only hex digits, or class
        // initialization fails with NumberFormatException.
        PRIME_HEX = new BigInteger(decode(toChars("")), 16);
        // One static array is shared by every instance, so each initialize call hands the same two
        // serializer objects to registerOptions.
        groups = new PacketSerializer[]{new PayloadSerializer(), new TripleBytesCodec()};
    }

    protected AbstractDiffieHellman(final BigInteger generator, final BigInteger prime, final String provider) {
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(prime);
        this.prime = prime;
        this.provider = provider;
        this.logger = Logger.getLogger(AbstractDiffieHellman.strings);
    }

    public boolean initialize(final Session session) {
        this.registerOptions(session, AbstractDiffieHellman.groups);
        this.onProcessed(session);
        return true;
    }

    protected void onProcessed(final Session sess) {
    }

    protected KeyPair generateKeyPair() {
        try {
            // When a provider name is given, the lookup is limited to that provider. A missing
            // provider or algorithm ends in the RuntimeException below.
            final KeyPairGenerator keygen = (this.provider != null) ? KeyPairGenerator.getInstance(AbstractDiffieHellman.keyAlgorithm, this.provider) : KeyPairGenerator.getInstance(AbstractDiffieHellman.keyAlgorithm);
            keygen.initialize(new DHParameterSpec(this.prime, this.generator));
            KeyPair keys;
            BigInteger publicInt;
            // Keeps drawing until the public value Y lies strictly between 1 and the prime, so 0,
            // 1 and values at or above the modulus are never returned.
            do {
                keys = keygen.genKeyPair();
                final DHPublicKey dhKey = (DHPublicKey) keys.getPublic();
                publicInt = dhKey.getY();
            } while (publicInt.compareTo(BigInteger.ONE) <= 0 || publicInt.compareTo(this.prime) >= 0);
            return keys;
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    protected byte[] computeSharedSecret(final BigInteger privKey, final BigInteger pubKey) {
        // Accepts only peer values from 2 to prime-2. For example, with prime 23 only 2 through 21
        // pass.
        if (pubKey.compareTo(BigInteger.ONE) <= 0 || pubKey.compareTo(this.prime.subtract(BigInteger.ONE)) >= 0) {
            throw new IllegalArgumentException("Invalid DH public value");
        }
        // toByteArray gives two's-complement form, so a result whose top bit is set gains a
        // leading zero byte. ByteBlock.writeBytes then puts it into the buffer, and the buffered
        // bytes are returned.
        final byte[] negSecret = pubKey.modPow(privKey, this.prime).toByteArray();
        final ByteArrayOutputStream secret = new ByteArrayOutputStream();
        try {
            ByteBlock.writeBytes(negSecret, secret);
            return secret.toByteArray();
        } catch (Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * A one-character input is XORed with a fixed constant before decode. Longer input is passed
     * on unchanged.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then returns the
     * interned string.
     */
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            char c;
            if (n == 0) {
                c = 30;
            } else if (n == 1) {
                c = 127;
            } else if (n == 2) {
                c = 98;
            } else if (n == 3) {
                c = 77;
            } else {
                c = 101;
            }
            array[i] ^= c;
        }
        return new String(array).intern();
    }
}
