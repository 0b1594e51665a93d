/*
 * Holds a file's normalized name and path plus its size. toString formats them as label, name,
 * label, path, label, size, using three labels built once at class load.
 */
package com.elrorio;

public class FileEntry {
    private String name;

    private String path;

    private long size;

    private static final String[] labels = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public FileEntry(String name, String path, long size) {
        // Both strings are normalized at construction, so the getters and toString return the
        // normalized forms.
        this.name = PathUtil.normalize(name);
        this.path = PathUtil.normalize(path);
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(labels[0]);
        buf.append(name);
        buf.append(labels[1]);
        buf.append(path);
        buf.append(labels[2]);
        // StringBuffer appends the long size as decimal digits.
        buf.append(size);
        return buf.toString();
    }
    
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 30;
        return chars;
    }

    /**
     * Uses the same XOR scheme as the other classes here, with its own five-value key and its own
     * single-character adjustment.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, length=chars.length; i<length; i++) {
            chars[i] ^= (i%5 == 0 ? 0x12 : i%5 == 1 ? 0x13 : i%5 == 2 ? 0x0e : i%5 == 3 ? 0x77 : 0x1e);
        }        
        return new String(chars).intern();
    }
}
