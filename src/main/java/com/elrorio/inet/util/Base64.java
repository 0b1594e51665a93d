/*
 * Base64 codec: encode packs three bytes at a time into four characters from the alphabet table,
 * padding with entry 64 and adding CRLF whenever a line reaches lineLength characters, while
 * decode drops any character without a code and rebuilds bytes from 6-bit groups. The alphabet is
 * built at class load by the static helpers, and codes maps the standard letters, digits, '+' and
 * '/' to 0..63 and every other byte value to -1.
 */
package com.elrorio.inet.util;

public class Base64 implements Codec {
    
    
    /**
     * Encoded characters per line before a CRLF; encode tests it with ==, so a value that is not a
     * multiple of 4 is never reached and no line breaks are written.
     */
    int lineLength = 72;
    private static char[] alphabet;
    private static byte[] codes;
    private static final String[] strings = {decryptString(toScrambledChars("")), decryptString(toScrambledChars(""))};

    static {
        alphabet = decryptString(toScrambledChars("")).toCharArray();
        // Every byte value first maps to -1; then 'A'-'Z' get 0-25, 'a'-'z' 26-51, '0'-'9' 52-61,
        // '+' 62 and '/' 63.
        codes = new byte[256];
        for(int i = 0; i < 256; i++) codes[i] = -1;

        for(int i = 65; i <= 90; i++) codes[i] = (byte)(i - 65);

        for(int i = 97; i <= 122; i++) codes[i] = (byte)(26 + i - 97);

        for(int i = 48; i <= 57; i++) codes[i] = (byte)(52 + i - 48);

        codes[43] = 62;
        codes[47] = 63;
    }
    
    
    public char[] encode(byte[] data) {
        // Six slots per 3-byte group leave room for four characters plus a CRLF; for 5 bytes that
        // is (5+2)/3*6 = 12 slots, of which 8 are filled and the rest are trimmed at the end.
        char[] chars = new char[(((data.length + 2) / 3) * 6)];
        int lineChars = 0;
        int charsIndex = 0;
        int dataIndex = 0;
        while(dataIndex < data.length) {
            // z packs up to three bytes as 24 bits, and x counts how many bytes after the first
            // exist (0, 1 or 2); with one byte left, x is 0 and positions 2 and 3 become the
            // padding character instead of zero digits.
            int z = 0;
            int x = 0;
            z = z << 8 | (0xff & data[dataIndex]);
            z <<= 8;
            if(dataIndex + 1 < data.length) {
                z |= (0xff & data[dataIndex + 1]);
                x = 1;
            }
            z <<= 8;
            if(dataIndex + 2 < data.length) {
                z |= (0xff & data[dataIndex + 2]);
                x = 2;
            }
            // Digits come from the low 6 bits of z and are written right to left, shifting z down
            // by 6 after each.
            chars[charsIndex + 3] = alphabet[x > 1 ? z & 0x3f : 64];
            z >>= 6;
            chars[charsIndex + 2] = alphabet[x > 0 ? z & 0x3f : 64];
            z >>= 6;
            chars[charsIndex + 1] = alphabet[z & 0x3f];
            z >>= 6;
            chars[charsIndex + 0] = alphabet[z & 0x3f];
            lineChars += 4;
            // The CRLF goes right after this group's four characters, and charsIndex moves 2
            // further so the next group starts after it.
            if(lineChars == lineLength) {
                chars[charsIndex + 4] = '\r';
                chars[charsIndex + 5] = '\n';
                charsIndex += 2;
                lineChars = 0;
            }
            dataIndex += 3;
            charsIndex += 4;
        }
        // Trims the buffer to the characters actually written.
        char[] chars2 = new char[charsIndex];
        System.arraycopy(chars, 0, chars2, 0, charsIndex);
        return chars2;
    }
    
    
    public byte[] decode(char[] chars) {
        int validLength = chars.length;
        // Only characters at or below 255 with a code of 0 or more are counted, so padding, CRLF
        // and whitespace are skipped; the > 255 test comes first so codes is never indexed past
        // its end.
        for(int i = 0; i < chars.length; i++) if(chars[i] > 255 || codes[chars[i]] < 0) validLength--;

        // Three bytes for each full set of four digits, plus 2 for three leftover digits or 1 for
        // two; for example 6 digits give 3 + 1 = 4 bytes.
        int resultLength = validLength / 4 * 3;
        if(validLength % 4 == 3) resultLength += 2;
        if(validLength % 4 == 2) resultLength++;
        byte[] result = new byte[resultLength];
        int tempLength = 0;
        int z = 0;
        int resultIndex = 0;
        for(int i = 0; i < chars.length; i++) {
            byte b = chars[i] > 255 ? -1 : codes[chars[i]];
            // Bits collect in z six at a time; once 8 or more are pending, the top 8 of them
            // become one byte and tempLength keeps the count that remains, while older high bits
            // are removed by the & 0xff mask.
            if(b >= 0) {
                z <<= 6;
                tempLength += 6;
                z |= b;
                if(tempLength >= 8) {
                    tempLength -= 8;
                    result[resultIndex++] = (byte)(z >> tempLength & 0xff);
                }
            }
        }
        // Throws an Error carrying both counts if the bytes written differ from the precomputed
        // length.
        if(resultIndex != result.length) {
            throw new Error(strings[1] + resultIndex + strings[0] + result.length + "");
        } else {
            return result;
        }
    }
    
    
    /**
     * Not validated; zero or a negative value never equals the running count in encode, so no line
     * breaks are added.
     */
    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }
    
    
    public int getLineLength() {
        return lineLength;
    }
    
    
    /**
     * A one-character input is XORed with a constant; other lengths pass through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x13;
        
        return chars;
    }

	/**
	 * Applies a repeating five-key XOR over the characters, with the key chosen by index mod 5,
	 * and returns the interned string.
	 */
	private static String decryptString(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        for(int j = 0; i > j; j++) {
            char c = buffer[j];
            char key;
            switch(j % 5) {
            default:
                key = '\023';
                break;

            case 0:
                key = '\024';
                break;

            case 1:
                key = '7';
                break;

            case 2:
                key = '\037';
                break;

            case 3:
                key = 'D';
                break;
            }
            buffer[j] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
}
