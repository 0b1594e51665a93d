package com.elrorio.inet;

import com.elrorio.util.StringTools;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides block data copies using an <code>Cipher</code>.
 */
public final class CipherTransform implements BlockCopierInterface {
    private static final char SEPARATOR = '/';
    private final Cipher cipher;

    /**
     * Create a copier to perform block copies during an encryption
     * transformation.
     * @param transformation the encryption transformation
     * @param provider the provider
     * @param secret the encryption secret
     * @param initVector the initialization vector
     */
    public static BlockCopierInterface forEncryption(String transformation, String provider,
                                          byte[] secret, byte[] initVector) {
        return new CipherTransform(transformation, provider, secret, initVector,
                Cipher.ENCRYPT_MODE);
    }

    /**
     * Create a copier to perform block copies during a decryption
     * transformation.
     * @param transformation the decryption transformation
     * @param provider the provider
     * @param secret the encryption secret
     * @param initVector the initialization vector
     */
    public static BlockCopierInterface forDecryption(String transformation, String provider,
                                          byte[] secret, byte[] initVector) {
        return new CipherTransform(transformation, provider, secret, initVector,
                Cipher.DECRYPT_MODE);
    }

    private CipherTransform(String algorithm, String provider, byte[] secret,
                            byte[] iv, int mode) {
        try {
            cipher = StringTools.isValidString(provider)
                    ? Cipher.getInstance(algorithm, provider)
                    : Cipher.getInstance(algorithm);
            String n = cipher.getAlgorithm();
            int p;
            if ((p = n.indexOf(SEPARATOR)) > 0){
                n = n.substring(0, p);
            }
            SecretKeySpec key = new SecretKeySpec(secret, n);
            IvParameterSpec param = new IvParameterSpec(iv);
            cipher.init(mode, key, param);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public void copyBytes(byte[] src, int si, int length, byte[] dst, int di) {
        try {
            cipher.update(src, si, length, dst, di);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
