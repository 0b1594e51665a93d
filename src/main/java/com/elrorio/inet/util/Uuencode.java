package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode content transfer encoding. Each record holds up to 45 bytes: a character
 * giving its length, then four characters for every three bytes (a value <code>v</code>
 * is written as <code>v + 32</code>, zero as <code>`</code>). {@link #encode} writes the
 * records without line breaks (the caller breaks the lines); {@link #decode} skips line
 * breaks and a leading <code>begin</code> line, and stops at a record of length zero.
 */
public class Uuencode implements Codec {

    private static final int RECORD_LENGTH = 45;

    public char[] encode(byte[] data) {
        // 4 chars per 3 bytes rounded up, one length char per record, plus the terminator: 46
        // bytes give 64 + 1 + 2 = 67, exactly two records (61 and 5) and one '`'.
        StringBuffer out = new StringBuffer((data.length + 2) / 3 * 4 + data.length / RECORD_LENGTH + 2);
        for (int start = 0; start < data.length; start += RECORD_LENGTH) {
            int length = Math.min(RECORD_LENGTH, data.length - start);
            out.append(encode(length));
            for (int i = start; i < start + length; i += 3) {
                int b0 = data[i] & 0xff;
                // A short last group is padded with zero bytes; the length char tells decode how
                // many to keep.
                int b1 = i + 1 < start + length ? data[i + 1] & 0xff : 0;
                int b2 = i + 2 < start + length ? data[i + 2] & 0xff : 0;
                out.append(encode(b0 >> 2));
                out.append(encode((b0 << 4 | b1 >> 4) & 0x3f));
                out.append(encode((b1 << 2 | b2 >> 6) & 0x3f));
                out.append(encode(b2 & 0x3f));
            }
        }
        // The zero-length record ends the data; empty input gives just "`".
        out.append(encode(0));
        char[] chars = new char[out.length()];
        out.getChars(0, chars.length, chars, 0);
        return chars;
    }

    public byte[] decode(char[] chars) {
        StringBuffer text = new StringBuffer(chars.length);
        int start = 0;
        // Only when the text starts with "begin "; the rest of that line up to its newline is
        // skipped.
        if (new String(chars, 0, Math.min(6, chars.length)).equals("begin ")) {
            while (start < chars.length && chars[start] != '\n') start++;
        }
        for (int i = start; i < chars.length; i++) {
            // Line breaks are dropped so the records run on, as encode writes them.
            if (chars[i] != '\r' && chars[i] != '\n') text.append(chars[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length * 3 / 4);
        int pos = 0;
        while (pos < text.length()) {
            int length = decode(text.charAt(pos++));
            if (length == 0) break;
            for (int done = 0; done < length; done += 3) {
                int[] v = new int[4];
                for (int k = 0; k < 4; k++) {
                    // Chars missing at the end read as 0.
                    v[k] = pos < text.length() ? decode(text.charAt(pos++)) : 0;
                }
                out.write(v[0] << 2 | v[1] >> 4);
                if (done + 1 < length) out.write((v[1] << 4 | v[2] >> 2) & 0xff);
                if (done + 2 < length) out.write((v[2] << 6 | v[3]) & 0xff);
            }
        }
        return out.toByteArray();
    }

    private static char encode(int value) {
        return value == 0 ? '`' : (char) (value + 32);
    }

    private static int decode(char c) {
        // The mask maps both '`' (96) and a space (32) to 0.
        return (c - 32) & 0x3f;
    }

}
