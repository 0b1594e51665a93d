package com.elrorio;

/**
 * A TransferEntry represents a directory or file
 */

public class TransferEntry {
    /**
     * File type
     */

    public static final int TYPE_FILE = 0;

    /**
     * Directory type
     */

    public static final int TYPE_DIRECTORY = 1;

    private String name;
    private String path;
    private int kind;
    private int index;
    private int flags;
    private long length;
    private long lastModified;
    private FileClientApi handle;

    /**
     * Creates an entry using the specified information.
     *
     * @param name the name of the entry
     * @param path the path of the entry
     * @param kind the type of entry {@link #TYPE_DIRECTORY} or {@link #TYPE_FILE}
     */

    public TransferEntry(String name, String path, int kind) {
        this(name, path, kind, -1, -1);
    }

    /**
     * Creates an entry using the specified information.
     */

    public TransferEntry(String name, String path, int kind, int index, int flags) {
        this.name = PathUtil.normalize(name);
        this.path = PathUtil.normalize(path);
        this.kind = kind;
        this.index = index;
        this.flags = flags;
    }

    /**
     * Creates an entry using the specified information.
     */

    public TransferEntry(String name, String path, int kind, int index, int flags, long length, long lastModified, FileClientApi handle) {
        this.name = PathUtil.normalize(name);
        this.path = PathUtil.normalize(path);
        this.kind = kind;
        this.index = index;
        this.flags = flags;
        this.length = length;
        this.lastModified = lastModified;
        this.handle = handle;
    }

    /**
     * Returns the name of the entry.
     *
     * @return the entry name
     */

    public String getName() {
        return name;
    }

    /**
     * Returns the path of the entry.
     *
     * @return the entry path
     */

    public String getPath() {
        return path;
    }

    public FileClientApi getHandle() {
        return handle;
    }

    /**
     * Returns the type of entry.
     *
     * @return the entry type
     */

    public int getKind() {
        return kind;
    }

    /**
     * @return the index of the entry
     */

    public int getIndex() {
        return index;
    }

    /**
     * @return the flags associated with the entry
     */

    public int getFlags() {
        return flags;
    }

    /**
     * Returns a String representation of the entry.
     *
     * @return the entry string
     */

    public String toString() {
        return strings[2] + name + strings[1] + path + strings[3] + (kind == TYPE_DIRECTORY ? strings[0] : strings[4] + index);
    }

    /**
     * @return the length of the file
     */

    public long getLength() {
        return length;
    }

    /**
     * Sets the length of the file.
     *
     * @param length the length of the file
     */

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * @return the last modified time of the file
     */

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Sets the last modified time of the file.
     *
     * @param lastModified the last modified time
     */

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
    public static int flag = 0;

    static String decode(char key[]) {
        int offset = key.length;

        int i = 0;
        while(offset > i) {
                key[i] ^= (i % 5 == 0) ? 0xd
: (i % 5 == 1) ? 0x5f
: (i % 5 == 2) ? 0x7e
: (i % 5 == 3) ? 0x73
: 0x79
;
                i++;
        }

        String str = new String(key);
        str = str.intern();
        return str;
    }

    static char [] toKeyChars(String str) {
        char key[] = str.toCharArray();
        if(key.length == 1)
            key[0] ^= 0x79;
        return key;
    }
    private static final String strings[] = {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };
}
