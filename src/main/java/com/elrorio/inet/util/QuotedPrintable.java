/*
 * Encodes and decodes quoted-printable text. encode copies CRLF pairs as hard breaks, writes
 * printable bytes as they are and others as =XX, and puts a soft break before any byte that would
 * push a line past 75 chars. decode drops soft breaks and turns =XX back into bytes.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable content transfer encoding of RFC 2045: printable ASCII stays as it
 * is, other bytes become <code>=XX</code>, line breaks (CRLF) stay, and lines are kept
 * short with soft line breaks (<code>=</code> at the end of a line).
 */
public class QuotedPrintable implements Codec {

    private static final int MAX_LINE_LENGTH = 76;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuffer out = new StringBuffer(data.length * 3 / 2);
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            // A lone CR or LF is not literal and is escaped as =0D or =0A; only a CR directly
            // followed by LF stays a line break.
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                lineLength = 0;
                i++;
                continue;
            }
            // A space or tab at the end of the data or before a CR is escaped, since trailing
            // whitespace on a line may be dropped in transit.
            boolean beforeLineEnd = i + 1 == data.length || data[i + 1] == '\r';
            boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !beforeLineEnd);
            int length = literal ? 1 : 3;
            // Example: with 74 chars on the line, an escape needs 3 and 77 > 75, so =CRLF is
            // written first; the limit of 75 leaves room for that = within 76.
            if (lineLength + length > MAX_LINE_LENGTH - 1) {
                out.append("=\r\n");
                lineLength = 0;
            }
            if (literal) {
                out.append((char) b);
            } else {
                out.append('=').append(HEX[b >> 4]).append(HEX[b & 0x0f]);
            }
            lineLength += length;
        }
        char[] chars = new char[out.length()];
        out.getChars(0, chars.length, chars, 0);
        return chars;
    }

    public byte[] decode(char[] chars) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '=') {
                if (i + 2 < chars.length && chars[i + 1] == '\r' && chars[i + 2] == '\n') {
                    i += 2;
                    continue;
                }
                if (i + 1 < chars.length && chars[i + 1] == '\n') {
                    i++;
                    continue;
                }
                if (i + 2 < chars.length) {
                    int high = Character.digit(chars[i + 1], 16);
                    int low = Character.digit(chars[i + 2], 16);
                    if (high >= 0 && low >= 0) {
                        // Hex digits of either case are accepted: =3D gives 3<<4|13 = 61.
                        out.write(high << 4 | low);
                        i += 2;
                        continue;
                    }
                }
            }
            // An = that starts neither a valid escape nor a soft break is kept as it is.
            out.write(c);
        }
        return out.toByteArray();
    }

}
