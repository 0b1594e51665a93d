package com.elrorio.inet;

/**
 * A cipher algorithm of the secure shell transport: its key length and block size, and the ciphers
 * it makes from derived keys and initial vectors.
 */
public interface CipherFactory {

    int getKeyLength();

    /**
     * Returns the block size, which is the length of the initial vector.
     */
    int getBlockSize();

    /**
     * The key must be getKeyLength bytes and the vector getBlockSize bytes.
     */
    BlockCopierInterface createEncryptor(byte[] key, byte[] iv);

    BlockCopierInterface createDecryptor(byte[] key, byte[] iv);
}
