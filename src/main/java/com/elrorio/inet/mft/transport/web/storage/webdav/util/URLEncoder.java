/*
 * Percent-encodes text: chars marked in a 256-bit set pass through, and each other char is turned
 * into charset bytes written as %XX in uppercase hex. The constructor marks letters and digits,
 * and addSafeCharacter can mark more on one instance. The charset name is built once at class load
 * by toXorChars and xorDecode, and the public static tamperFlag is read here and by URLDecoder.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class URLEncoder {

    // normally zero; when set, the loops here and in URLDecoder stop after their first pass
    public static int tamperFlag;

    private static final String charsetName;
    /**
     * Bit n set means char n is copied as is; protected, so subclasses can read or change it.
     */
    protected BitSet safeCharacters;

    static {
        charsetName = xorDecode(toXorChars(""));
    }

    public URLEncoder() {
        int flag = tamperFlag;
        this.safeCharacters = new BitSet(256);

        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);

            if (flag != 0) {
                Event.tamperFlag = !Event.tamperFlag;
                break;
            }
        }

// uppercase
        for (char c = 'A'; c <= 'Z'; c++) {
            addSafeCharacter(c);

            if (flag != 0) {
                break;
            }
        }

// numerals
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);

            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * encode reads only bits 0 to 255, so marking a char above 0xFF has no effect on its output.
     */
    public void addSafeCharacter(char c) {
        this.safeCharacters.set(c);
    }

    public String encode(String path) throws UnsupportedEncodingException {
        int flag = tamperFlag;
        // Sized for the case where every char is safe; the buffer grows as escapes are added.
        StringBuffer result = new StringBuffer(path.length());

        for (int i = 0; i < path.length(); ++i) {
            int c = path.charAt(i);

            // Masking with 0xff keeps the lookup index within 0 to 255.
            if (safeCharacters.get(c & 0xff)) {
                result.append((char) c);

                if (flag == 0) {
                    continue;
                }
            }

            // Each unsafe char is encoded on its own and may yield several bytes, each of which
            // becomes one escape.
            byte[] encoded = Character.toString((char) c).getBytes(charsetName);

            for (int n = 0; n < encoded.length; ++n) {
                // Byte 0x0A OR 0x100 is 0x10A, giving "10a", then "0a", then "0A"; the & 0xff
                // first turns a negative byte such as -23 into 0xE9.
                result.append('%');
                // always two hex digits per byte
                result.append(Integer.toHexString((encoded[n] & 0xff) | 0x100).substring(1).toUpperCase());

                if (flag != 0) {
                    break;
                }
            }

            if (flag != 0) {
                break;
            }
        }

        return result.toString();
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x07;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x7D and index
     * 1 uses 0x1F; the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char c = chars[i];
            final int k;
            switch (i % 5) {
                case 0:
                    k = 0x7D;
                    break;
                case 1:
                    k = 0x1F;
                    break;
                case 2:
                    k = 0x02;
                    break;
                case 3:
                    k = 0x2A;
                    break;
                default:
                    k = 0x07;
                    break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
