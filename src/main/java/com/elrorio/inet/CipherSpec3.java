/*
 * Describes one block cipher by its key length and block size, and builds encrypting or decrypting
 * transforms for it by passing its name and algorithm to CipherTransform. The constructor checks
 * the name and both sizes before the object exists. After that every field is final and the
 * getters return them as stored. The two static helpers at the end turn a literal into the
 * interned constant that both size checks use as their message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class CipherSpec3 implements CipherFactory {

    private final String algorithm;
    private final String name;
    private final int keySize;
    private final int blockSize;

    /**
     * Built once when the class loads, then shared by both size assertions in the constructor.
     */
    private static final String string = decode(toChars(""));

    public CipherSpec3(String name, String algorithm, int keySize, int blockSize) {
        // algorithm is stored without any check, unlike name and the two sizes that follow.
        this.algorithm = algorithm;

        Assert.isValidString(name);
        this.name = name;

        // keySize must be strictly above zero. With 0 or a negative value the assertion fails and
        // no instance is built.
        Assert.greater(keySize, 0L, string);
        this.keySize = keySize;

        // blockSize follows the same rule as keySize, so both getters can only return positive
        // values.
        Assert.greater(blockSize, 0L, string);
        this.blockSize = blockSize;
    }

    public int getKeyLength() {
        return keySize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public BlockCopierInterface createEncryptor(byte[] keyBytes, byte[] bytesIn) {
        // The key and the second array go to CipherTransform unchanged, together with this spec's
        // name and algorithm.
        return CipherTransform.forEncryption(name, algorithm, keyBytes, bytesIn);
    }

    public BlockCopierInterface createDecryptor(byte[] keyBytes, byte[] bytesIn) {
        // Mirrors createEncryptor, so the same two arrays yield the matching decrypting transform.
        return CipherTransform.forDecryption(name, algorithm, keyBytes, bytesIn);
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 1. decode then XORs index 0 again
        // with 51, so the two masks stack.
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position over five values. For example, i = 7 gives 7 % 5 = 2 and
            // key 12, and i = 5 wraps back to 51.
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal decoded constants share a single String instance.
        return new String(chars).intern();
    }
}
