/*
 * Encodes header text into encoded words and decodes them again, using a table of marker and
 * message strings built once at class load. encodeFolded calls encodeWord on ever longer prefixes
 * of the remaining text. It emits the longest piece whose encoded form stays under a fixed budget,
 * then moves on. decodeWord finds the start marker, widens the span over adjacent encoded words,
 * then splits out the charset, codec letter and payload and passes the payload to a codec from
 * CodecFactory.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class MimeWordCodec {

    /**
     * Filled once by the static block. Entries 1, 2 and 6 are the markers that encodeWord writes,
     * and 3 and 4 name charsets left unencoded. Entry 5 is the message for a start column that is
     * too large, and 0 replaces underscores in quoted-printable data.
     */
    private static final String[] strings;

    static {
        String[] enc = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        String[] dec = new String[enc.length];
        for (int i = 0; i < enc.length; i++) {
            dec[i] = decrypt(toChars(enc[i]));
        }
        strings = dec;
    }

    public static String encodeFolded(String text, String charset, int firstLinePos)
    throws UnsupportedEncodingException {
        boolean trace = MimePart.traceEnabled;

        // The budget is 75 minus the start column, so a column of 75 or more leaves no room; for
        // example, column 20 leaves 55 characters.
        if (firstLinePos >= 75) {
            throw new UnsupportedEncodingException(strings[5]);
        }
        String encoded = encodeWord(text, charset);
        int firstLineLength = (75-firstLinePos);
        // charset is used directly here, so callers must pass a non-null charset even though
        // encodeWord alone accepts null.
        boolean forceWordGrouping = charset.equalsIgnoreCase(strings[4]) ||
                charset.equalsIgnoreCase(strings[3]);

        if (encoded.length() < firstLineLength) {
            return encoded;
        }
        String line;
        StringBuffer result = new StringBuffer();
        char[] charString = text.toCharArray();
        int offset = 0;
        char[] chunk;
        boolean splitNeeded = false;

        // the chunk search starts over after every emitted line
        while (true) {
            int chunkLen = 1;
            while (chunkLen <= charString.length-offset) {
                chunk = new char[chunkLen];
                System.arraycopy(charString, offset, chunk, 0, chunkLen);
                line = encodeWord(new String(chunk), charset);
                splitNeeded = line.length() >= firstLineLength;

                if (splitNeeded) {
                    // The prefix that crossed the budget is cut back by one character, the last
                    // length that fit, and offset then moves past the emitted characters.
                    --chunkLen;
                    chunk = new char[chunkLen];
                    System.arraycopy(charString, offset, chunk, 0, chunkLen);
                    line = encodeWord(new String(chunk), charset);
                    offset += chunkLen;
                    result.append(line);

                    if (forceWordGrouping) {
                        break;
                    }
                    result.append(" ");
                    if (!trace) {
                        break;
                    }
                }

                // When one more character would finish the text, the rest is encoded as the last
                // piece and returned. For length 10, offset 6 and chunkLen 3, 6+3+1 equals 10, so
                // characters 6 to 9 form the last piece.
                if (offset+chunkLen+1 == charString.length) {
                    chunk = new char[chunkLen+1];
                    System.arraycopy(charString, offset, chunk, 0, chunkLen+1);
                    line = encodeWord(new String(chunk), charset);
                    result.append(line);
                    if (!trace) {
                        return result.toString();
                    }
                }
                chunkLen++;
                if (trace) {
                    break;
                }
            }
        }
    }

    private static String encodeWord(String text, String charset)
    throws UnsupportedEncodingException {

        StringBuffer result = new StringBuffer();

        // the charsets in strings[3] and strings[4] are passed through unencoded
        if (charset == null || charset.equalsIgnoreCase(strings[3]) || charset.equalsIgnoreCase(strings[4])) {
            result.append(text);
        }
        else {
            Base64 base64 = new Base64();
            // The result is the start marker, the charset, the separator marker, the Base64 of the
            // text's bytes in that charset, and the end marker.
            result.append(strings[2]);
            result.append(charset);
            result.append(strings[6]);
            char[] chars = base64.encode(text.getBytes(charset));
            result.append(new String(chars));
            result.append(strings[1]);
            if (MimePart.traceEnabled)
                result.append(text);
        }
        return result.toString();
    }

    public static String decodeWord(String string) throws UnsupportedEncodingException {
        boolean trace = MimePart.traceEnabled;
        int startIndex = string.indexOf(strings[2]);
        // endIndex points two characters past the first end marker found after startIndex; the
        // loop below then extends it.
        int endIndex = string.indexOf(strings[1], startIndex) + 2;
        // extend the range over following encoded words until whitespace or the end
        while (true) {
            try {
                char c = string.charAt(endIndex);
                if (Character.isWhitespace(c)) {
                    if (!trace) {
                        break;
                    }
                    continue;
                }
                int lastEnd = endIndex;
                endIndex = string.indexOf(strings[1], endIndex);
                if (endIndex == -1) {
                    endIndex = lastEnd;
                    if (!trace) {
                        break;
                    }
                }
                endIndex += 2;
            }
            catch (IndexOutOfBoundsException ioobe) {
                break;
            }
        }
        // The span may cover several adjacent words, but n is the first end marker after m, so
        // only the first word's payload is decoded.
        String str = string.substring(startIndex, endIndex);
        int i = str.indexOf("") + 1;
        int j = str.indexOf("", i);
        int k = j + 1;
        int m = k + 2;
        int n = str.indexOf(strings[1], m);
        String charsetname = str.substring(i, j);
        String codecname = str.substring(k, k + 1);
        String data = str.substring(m, n);
        Codec codec = CodecFactory.getCodec(codecname);
        if ((codec instanceof QuotedPrintable) &&
                data.indexOf("") != -1) {
            char[] charData = data.toCharArray();
            StringBuffer buf = new StringBuffer();
            for (int p = 0; p < charData.length; p++) {
                char d = charData[p];
                if (d == '_') {
                    buf.append(strings[0]);
                    if (trace)
                        buf.append(d);
                } else {
                    buf.append(d);
                }
                if (trace) {
                    break;
                }
            }
            data = buf.toString();
        }
        byte[] decodedData = null;
        try {
            // Decoding exceptions are swallowed, and the bytes are then turned into text with the
            // charset named inside the word.
            if (codec != null)
                decodedData = codec.decode(data.toCharArray());
        } catch (Exception e) { }
        return new String(decodedData, charsetname);
    }

    private static char[] toChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] = (char)(array[0] ^ 1);
        }
        return array;
    }


    /**
     * Works in place on the given array and XORs each character with a key chosen by its position
     * modulo 5. Positions 0 to 3 use the listed keys and position 4 keeps the initial key. The
     * result is interned.
     */
    private static String decrypt(char[] encArray) {
        int len = encArray.length;
        char[] chars = encArray;
        for (int lcv = 0; lcv < len; lcv++) {
            int key = 1;
            switch (lcv%5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 42;
                    break;
            }
            encArray[lcv] = (char)(chars[lcv] ^ key);
        }
        return new String(encArray).intern();
    }

}
