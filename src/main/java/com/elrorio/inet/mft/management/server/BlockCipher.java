/*
 * Wrapper around the Bouncy Castle Blowfish engine in CBC mode that encrypts or decrypts one
 * 8-byte block per call. Each direction gets its own chained cipher, created on first use and
 * kept, so consecutive calls continue one CBC chain.
 */
package com.elrorio.inet.mft.management.server;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Blowfish in CBC mode (zero initialization vector) over whole blocks. One instance encrypts or decrypts a single
 * run of consecutive blocks.
 */
class BlockCipher {

    private final byte[] key;
    private org.bouncycastle.crypto.BlockCipher encryptor;
    private org.bouncycastle.crypto.BlockCipher decryptor;

    public BlockCipher(byte[] key) {
        // Copies the key, so later changes to the caller's array do not reach the ciphers.
        this.key = (byte[]) key.clone();
    }

    public int getBlockSize() {
        // Blowfish works on 8-byte blocks, and the same value sizes the initialization vector.
        return 8;
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        // Created lazily and then kept: a new cipher would restart the CBC chain from the
        // initialization vector.
        if (encryptor == null) {
            encryptor = create(true);
        }
        encryptor.processBlock(in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        if (decryptor == null) {
            decryptor = create(false);
        }
        decryptor.processBlock(in, inOffset, out, outOffset);
    }

    private org.bouncycastle.crypto.BlockCipher create(boolean forEncryption) {
        CBCBlockCipher cipher = new CBCBlockCipher(new BlowfishEngine());
        // The initialization vector is a new all-zero array, block-size long.
        cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(key), new byte[getBlockSize()]));
        return cipher;
    }
}
