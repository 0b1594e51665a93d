package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.crypto.CipherTools;
import com.elrorio.util.crypto.CreationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * <code>EncipheredSource</code>, specifies {@link DataSource} that is
 * enciphered version of another {@link DataSource}.
 */
public class EncipheredSource implements DataSource {

    private final DataSource base;
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;
    private final String provider;

    /**
     * Static factory method.
     *
     * @param base <code>DataSource</code> for which blowfish <code>EncipheredSource</code> is created.
     * @param key blowfish key.
     * @param iv initialization vector.
     * @return blowfish <code>EncipheredSource</code> instance.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        Assert.areEqual(16L, key.length, labels[1]);
        Assert.areEqual(8L, iv.length, labels[2]);
        return new EncipheredSource(base, labels[0], key, iv, null);
    }

    /**
     * Creates blowfish <code>EncipheredSource</code> with key and initialization vector
     * derived from secret <code>password</code>, using <code>CipherTools.password2Key</code>.
     *
     * @param base <code>DataSource</code> for which blowfish <code>EncipheredSource</code> is created.
     * @param password secret password.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, String password) {
        char[] key = password.toCharArray();
        try {
            return createBlowfishSource(base, CipherTools.password2Key(key, 16), CipherTools.password2Key(key, 8));
        } catch (CreationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param base <code>DataSource</code> which is wrapped by this <code>EncipheredSource</code>.
     * @param algorithm algorithm name.
     * @param key encryption key.
     * @param iv initialization vector (8-bytes for blowfish algorithm).
     * @param provider provider (set to <code>null</code> for default provider).
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(iv);
        this.iv = iv;
        this.provider = provider;
    }

    public boolean isAvailable() {
        return base.isAvailable();
    }

    public InputStream getInputStream() throws IOException {
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    public OutputStream getOutputStream() throws IOException {
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }

    public String toString() {
        Object[] params = {labels[5], this.base, labels[3], this.algorithm, "\'", labels[4], this.provider, "\'", ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).append(params[3]).append(params[4]).append(params[5]).append(params[6]).append(params[7]).append(params[8]).toString();
    }

    private Cipher createEncipher() throws IOException {
        try {
            return CipherTools.createEncipher(algorithm, key, iv, provider);
        } catch (CreationException e) {
            throw new IOException(e.getMessage());
        }
    }

    private Cipher createDecipher() throws IOException {
        try {
            return CipherTools.createDecipher(algorithm, key, iv, provider);
        } catch (CreationException e) {
            throw new IOException(e.getMessage());
        }
    }

    static {
        String label = decodeText(toKeyChars(""));
        String label1 = decodeText(toKeyChars(""));
        String label2 = decodeText(toKeyChars(""));
        String label3 = decodeText(toKeyChars(""));
        String label4 = decodeText(toKeyChars(""));
        String label5 = decodeText(toKeyChars(""));
        labels = new String[]{label, label1, label2, label3, label4, label5};
    }

    private static final String[] labels;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        if (result.length == 1) result[0] ^= 48;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            switch (i % 5) {
                case 0:
                    c ^= 53;
                    break;
                case 1:
                    c ^= 90;
                    break;
                case 2:
                    c ^= 1;
                    break;
                case 3:
                    c ^= 10;
                    break;
                default:
                    c ^= 48;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

}
