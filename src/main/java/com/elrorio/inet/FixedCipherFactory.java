/*
 * A CipherFactory that reports a zero key length and an 8-byte block size and returns a new
 * BlockCopier for both directions, ignoring key and iv.
 */
package com.elrorio.inet;

public final class FixedCipherFactory
        implements CipherFactory
{
    public int getKeyLength()
    {
        return 0;
    }

    public int getBlockSize()
    {
        return 8;
    }

    public BlockCopierInterface createEncryptor(byte[] key, byte[] iv)
    {
        return new BlockCopier();
    }

    public BlockCopierInterface createDecryptor(byte[] key, byte[] iv)
    {
        return new BlockCopier();
    }
}
