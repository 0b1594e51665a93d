/*
 * Holds a file name and its listing text as encoded bytes, together with the file's attributes.
 * Callers may pass bytes directly, pass strings that are encoded with the charset name held in
 * strings[0], or pass a FileInfo whose listing line UnixFormat produces. The string getters decode
 * with the same charset, so text round-trips between the constructors and getters.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

/**
 * A file name paired with its formatted listing line and attributes.
 */
public class FileEntry {
    /**
     * The getters return these same arrays, so a caller that modifies one changes this entry.
     */
    private final byte[] nameBytes;
    private final byte[] contentBytes;
    private final FileAttributes source;
    private static final String[] strings;

    public FileEntry(byte[] nameBytes, byte[] contentBytes, FileAttributes source) {
        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;
        Assert.notNull(contentBytes);
        this.contentBytes = contentBytes;
        Assert.notNull(source);
        this.source = source;
    }

    public FileEntry(String name, String content, FileAttributes source) {
        this.nameBytes = StringTools.encode(name, strings[0]);
        this.contentBytes = StringTools.encode(content, strings[0]);
        Assert.notNull(source);
        this.source = source;
    }

    /**
     * Delegates to the string constructor, so both the name and the UnixFormat listing line are
     * encoded with strings[0].
     */
    public FileEntry(FileInfo source) {
        this(source.getName(), new UnixFormat().format(source), new FileAttributes(source));
    }

    public byte[] getNameBytes() {
        return this.nameBytes;
    }

    public String getName() {
        return StringTools.decode(this.nameBytes, strings[0]);
    }

    public byte[] getContentBytes() {
        return this.contentBytes;
    }

    public String getContent() {
        return StringTools.decode(this.contentBytes, strings[0]);
    }

    public FileAttributes getSource() {
        return this.source;
    }

    @Override
    public String toString() {
        // Joins strings[3], the name, strings[1], the content, strings[2] and the attributes' own
        // text, decoding both byte fields again on each call.
        return new StringBuffer().append(strings[3]).append(this.getName()).append(strings[1]).append(this.getContent()).append(strings[2]).append(this.source).toString();
    }

    static {
        // The four labels are computed once at class load. Static initialization finishes before
        // any constructor or getter can read strings[0].
        String[] a = new String[4];
        a[0] = fromXorChars(toXorChars(""));
        a[1] = fromXorChars(toXorChars(""));
        a[2] = fromXorChars(toXorChars(""));
        a[3] = fromXorChars(toXorChars(""));
        strings = a;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x21;
        }
        return a;
    }

    /**
     * Each character is XORed in place with a mask chosen by position modulo 5 (56, 45, 5, 24,
     * 33). toXorChars has already XORed a one-character input with 0x21.
     */
    private static String fromXorChars(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 56;
                    break;
                }
                case 1: {
                    mask = 45;
                    break;
                }
                case 2: {
                    mask = 5;
                    break;
                }
                case 3: {
                    mask = 24;
                    break;
                }
                default: {
                    mask = 33;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }
}
