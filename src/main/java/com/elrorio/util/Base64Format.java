/*
 * Converts between byte arrays and Base64 text; the instance methods only forward to the static
 * ones so the conversion can be used as a BinaryDataFormat. encode packs three bytes at a time
 * into 24 bits, maps each six-bit group through alphabet and can break lines with CRLF, while
 * decode maps characters back through the codes table built in the static block.
 */
package com.elrorio.util;

public final class Base64Format implements BinaryDataFormat {

    private static char[] alphabet =
        decodeString(xorChars(""))
        .toCharArray();
    /**
     * Maps a character code to its six-bit value; -1 marks characters that decode skips.
     */
    private static byte[] codes = new byte[256];

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    static {
        java.util.Arrays.fill(codes, (byte)-1);
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte)(i - 'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte)(26 + i - 'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte)(52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    private static char[] encode(byte[] in, int lineLength) {
        Assert.greater(lineLength, 0L, strings[2]);

        // Six slots per three-byte group leave room for four characters plus a CRLF; the result is
        // trimmed to k at the end.
        char[] out = new char[((in.length + 2) / 3) * 6];
        int lineCount = 0;
        int k = 0;
        for (int j = 0; j < in.length; j += 3, k += 4) {
            boolean twoPad = false, onePad = false;
            // twoPad and onePad are true when the second and third bytes exist. Example: the
            // single byte 0x4D gives i = 0x4D0000, so the characters come from values 19 and 16
            // and then alphabet[64] twice.
            int i = ((0xFF & in[j]) << 8);
            if (j+1 < in.length) {
                i |= (0xFF & in[j+1]);
                twoPad = true;
            }
            i <<= 8;
            if (j+2 < in.length) {
                i |= (0xFF & in[j+2]);
                onePad = true;
            }
            out[k+3] = alphabet[onePad? ((i      ) & 0x3F) : 64];
                         i >>= 6;
            out[k+2] = alphabet[twoPad? ((i      ) & 0x3F) : 64];
                         i >>= 6;
            out[k+1] = alphabet[ ((i      ) & 0x3F)];
            out[k  ] = alphabet[ ((i >> 6) & 0x3F)];

            // The CRLF goes in only when lineCount hits lineLength exactly; formatData passes 72,
            // a multiple of four.
            if ((lineCount += 4) == lineLength) {
                out[k+4] = '\r'; out[k+5] = '\n'; k += 2;
                lineCount = 0;
            }
        }
        char[] ret = new char[k];
        System.arraycopy(out, 0, ret, 0, k);
        return ret;
    }

    private static byte[] decode(char in[]) {
        int iLen = in.length;
        for (int ix=0; ix < in.length; ix++)
            if (in[ix] > 255 || codes[in[ix]] < 0)
                --iLen;

        // A remainder of three characters adds two bytes and a remainder of two adds one, so
        // "TQ==" (two valid characters, '=' being unmapped) decodes to one byte.
        int oLen = (iLen / 4) * 3;
        if (iLen % 4 == 3) oLen += 2;
        if (iLen % 4 == 2) oLen += 1;

        byte[] out = new byte[oLen];

        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int ix=0; ix < in.length; ix++) {
            // Values above 255 are tested first because codes has only 256 entries.
            int value = in[ix] > 255 ? -1 : codes[in[ix]];

            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // Once eight or more bits are pending, the top byte is emitted and shift keeps the
                // leftover bit count.
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        if (index != out.length)
            throw new Error(strings[1] + index + strings[0] + out.length);
        return out;
    }

    public static String formatData(byte[] data) {
        return new String(encode(data, 72));
    }

    public static String formatData(byte[] data, int off, int len) {
        Assert.isValidArray(data, off, len);
        byte[] encodedData = new byte[len];
        System.arraycopy(data, off, encodedData, 0, encodedData.length);
        return new String(encode(encodedData, 72));
    }

    public static byte[] parseData(String data) {
        Assert.notNull(data);
        return decode(data.toCharArray());
    }

    public String format(byte[] data) {
        return Base64Format.formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return Base64Format.formatData(data, offset, length);
    }

    public byte[] parse(String data) {
        return Base64Format.parseData(data);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4b;
        return chars;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++)
            s[i] ^= ((char[])new char[] { 76, 35, 32, 34, 75 })[i % 5];
        return new String(s).intern();
    }
}
