/*
 * Reads and writes public keys as text, with base64 data placed between marker lines, by
 * overriding loadData and saveData of SshPublicKeyFile. loadData skips to the line containing
 * markers[1], then joins trimmed lines until a line containing markers[2], skipping lines that
 * start with markers[0], and decodes the result. saveData writes markers[3], the base64 text and
 * markers[4], each on its own line.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Represents PuTTY public-key format files.
 * 
 */
public class PuttyPublicKeyFile extends SshPublicKeyFile {

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Creates a new instance.
     *
     * @param file public-key file
     */
    public PuttyPublicKeyFile(File file) {
        super(file);
    }

    //---------------------------------------------------------------------
    // Implementation Methods
    //---------------------------------------------------------------------

    protected byte[] loadData(BufferedReader reader) throws IOException {
        // Scans line by line for the start marker. Reaching the end of the stream first returns an
        // empty array rather than an error.
        while (true) {
            String line = reader.readLine();
            if (null == line) {
                return new byte[0];
            } else if (line.indexOf(markers[1]) != -1) {
                StringBuffer buffer = new StringBuffer();
                // Stops at the end of the stream or at the end marker. If the end marker is
                // missing, whatever was gathered is still decoded.
                while (true) {
                    line = reader.readLine();
                    if (null == line) {
                        break;
                    } else if (line.indexOf(markers[2]) != -1) {
                        break;
                    } else if (line.startsWith(markers[0])) {
                        continue;
                    }

                    // Trimming lets the base64 pieces join without stray whitespace.
                    buffer.append(line.trim());
                }
                return Base64Format.parseData(buffer.toString());
            }
        }
    }

    protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
        // saveData writes markers[3] and markers[4], not the markers[1] and markers[2] that
        // loadData searches for.
        writer.write(markers[3]);
        writer.newLine();

        String base64Data = Base64Format.formatData(data);
        writer.write(base64Data);
        writer.newLine();

        writer.write(markers[4]);
        writer.newLine();
    }

    //---------------------------------------------------------------------
    // Class attributes
    //---------------------------------------------------------------------

    private static final String[] markers = new String[] { decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), decodeString(toKeyChars("")),
            decodeString(toKeyChars("")), };

    
    /**
     * XORs with 0x16 only for a one-character string; any other string passes through unchanged.
     */
    private static char[] toKeyChars(String string) {
    	char[] chars = string.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x16;
		return chars;
	}

	/**
	 * XORs each character with a key chosen by its position mod 5. Positions 3 and 4 share the
	 * value 22.
	 */
	private static String decodeString(char[] s) {
		char[] k = s;
		for (int n = s.length, $ = 0; n>$; $++) {
			int keyChar;

			switch ($ % 5) {
			case 0:
				keyChar = 28;
				break;
			case 1:
				keyChar = 101;
				break;
			case 2:
				keyChar = 5;
				break;
			case 3:
				keyChar = 22;
				break;
			default:
				keyChar = 22;
			}
			k[$] ^= keyChar;
		}
		return new String(k).intern();
	}
    
}
