/*
 * Immutable event describing one file entry by name, path, size and modified value, handed to a
 * listener through dispatch. toString joins the fields with four label strings that the class
 * builds once, at load time, by passing masked text through unmaskChars and then unmaskString.
 */
package com.elrorio.inet.listing;

public class FileEntryEvent extends FtpEvent {
    private String name;
    private String path;
    private long size;
    private long modified;
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))
    };

    public FileEntryEvent(Object source, String name, String path, long size,long modified) {
        super(source);
        this.name = name;
        this.path = path;
        this.size = size;
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }

    public String getPath() {
        return path;
    }

    /**
     * A null listener is skipped; otherwise the event always goes to the listener's upload method.
     */
    public void dispatch(FtpListener listener) {
        if (listener != null) {
            listener.upload(this);
        }
    }

    public String toString() {
        // Order is label 3, name, label 1, size, label 0, modified, label 2, path.
        return new StringBuffer().append(strings[3]).append(name).append(strings[1]).append(size).append(strings[0]).append(modified).append(strings[2]).append(path).toString();
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 89);
        }
        return cs;
    }

    /**
     * Each char is XORed with a key picked by its index modulo 5, e.g. index 7 uses the third key,
     * 92; a one-char input was already XORed with 89 by unmaskChars. The result is interned.
     */
    private static String unmaskString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 90;
                    break;
                case 1:
                    k = 10;
                    break;
                case 2:
                    k = 92;
                    break;
                case 3:
                    k = 118;
                    break;
                default:
                    k = 89;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
