package com.elrorio.inet.mft.management.server;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * API to write/read an encrypted {@code long} value to a file.
 */
class EncryptedLongFile {
    private static final String[] strings;
	private final File file;

	public EncryptedLongFile(String filepath) {
		this.file = new File(filepath);
	}

    /**
     * Writes the given {@code value} to file.
     * @param value long value to be stored
     * @throws IOException if an I/O error occurs
     */
    public void writeValue(long value) throws IOException {
		byte[] raw = newRandomBytes();
		BigEndianBits.putLong(value, raw, 5);
		byte[] encrypted = transform(raw, true);
		IOTools.writeFile(file, encrypted);
	}

    /**
     * Loads {@code long} value from file.
     * @return file value
     * @throws IOException if an I/O error occurs
     */
    public long readValue() throws IOException {
		byte[] encrypted = IOTools.readFile(file);
		byte[] decrypted = transform(encrypted, false);
		long result = BigEndianBits.getLong(decrypted, 5);
		return result;
	}

    /**
     *
     * @param raw raw bytes
     * @param encrypt true for encryption, false for decryption
     * @return input bytes transformed according to {@code encrypt}
     */
    private byte[] transform(byte[] raw, boolean encrypt) {
		int pos = 0;
		BlockCipher cbc = new BlockCipher(StringTools.encode(strings[0], strings[1]));
		byte[] result = new byte[raw.length];
		while (pos < result.length) {
			if (encrypt) {
				cbc.encryptBlock(raw, pos, result, pos);
			} else {
				cbc.decryptBlock(raw, pos, result, pos);
			}
			pos += cbc.getBlockSize();
		}
		return result;
	}

    /**
     * Generates new set of random bytes.
     * @return new random bytes
     */
    private byte[] newRandomBytes() {
		final Random rnd = new Random();
		int randomSize = 8 * rnd.nextInt(3) + 16;
		byte[] rndBytes = new byte[randomSize];
		rnd.nextBytes(rndBytes);
		return rndBytes;
	}

    static {
        strings = new String[] {
                /* 0 */ xorDecode(toXorChars("")),
                /* 1 */ xorDecode(toXorChars("")) };
    }

	private static char[] toXorChars(String str) {
        char chars[] = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] = (char) (chars[0] ^ 0x63);
        }
        return chars;
    }


	private static String xorDecode(char chars[]) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; ++i) {
            result[i] = (char) (result[i] ^ ((i % 5 == 0) ? 0x05 :
                    (i % 5 == 1) ? 0x4e :
                            (i % 5 == 2) ? 0x21 :
                                    (i % 5 == 3) ? 0x3f : 0x63));
        }
        return new java.lang.String(result).intern();
	}
}
