/*
 * Holds a listing-style description of one file: its name, a type character ('d' or '-'), a link
 * count, size, owner and group text, modification time and read/write flags. The File constructor
 * fills every field from java.io.File, while the no-argument constructor leaves the fields at
 * their defaults for the setters to fill. getPermissions turns the type and flags into a
 * UnixFilePermissions value, and equality and hashing depend on the name alone.
 */
package com.elrorio.util;

import java.io.File;

public final class FileInfo {

    public static final char DIRECTORY = 'd';
    public static final char REGULAR = '-';

    /**
     * The File constructor stores these through setInode: 1 for regular files and 3 for
     * directories.
     */
    private static final int FILE_LINKS = 1;
    private static final int DIRECTORY_LINKS = 3;

    private String name;
    private char type;
    private int inode;
    private long length;
    private String user;
    private String group;
    private long modificationTime;
    private boolean readable;
    private boolean writable;
    private boolean canUpdatePermissions;

    /**
     * Computed once when the class loads, using the two XOR helpers at the bottom; setLength puts
     * it before the length in its check message.
     */
    private static final String lengthMessagePrefix = xorDecode(
            toXorChars(""));

    public FileInfo() {
    }
    
    /**
     * User and group become empty strings, since java.io.File exposes no owner. For a path that
     * does not exist, length and lastModified both come back as 0.
     */
    public FileInfo(File file) {
    	setName(file.getName());
    	setType(file.isDirectory() ? DIRECTORY : REGULAR);
    	setInode(file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS);
    	setLength(file.length());
    	setUser("");
    	setGroup("");
    	setModificationTime(file.lastModified());
    	setReadable(file.canRead());
    	setWritable(file.canWrite());
    	setCanUpdatePermissions(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public int getInode() {
        return inode;
    }

    public void setInode(int inode) {
        this.inode = inode;
    }

    public long getLength() {
        return length;
    }

    /**
     * The message joins the prefix and the rejected value, so setLength(-5) reports the prefix
     * followed by -5.
     */
    public void setLength(long length) {
        Assert.greaterOrEqual(
                length,
                0L,
                new StringBuffer().append(lengthMessagePrefix).append(length).
                        toString());

        this.length = length;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        Assert.notNull(user);

        this.user = user;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        Assert.notNull(group);

        this.group = group;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean canUpdatePermissions() {
        return canUpdatePermissions;
    }

    public void setCanUpdatePermissions(boolean canUpdatePermissions) {
        this.canUpdatePermissions = canUpdatePermissions;
    }

    /**
     * A directory gets mode bits 0040000 and anything else gets 0100000, the usual Unix file-type
     * bits. The same read and write pair is then passed three times, each time with execute false.
     */
    public UnixFilePermissions getPermissions() {
        return new UnixFilePermissions(
                getType() == DIRECTORY ? 0040000 : 0100000,
                this.readable,
                this.writable,
                false,
                this.readable,
                this.writable,
                false,
                this.readable,
                this.writable,
                false
        );
    }

    /**
     * Only names are compared, so two entries with the same name but different sizes or times are
     * equal. The name must be set first, because the no-argument constructor leaves it null.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || !getClass().equals(object.getClass())) {
            return false;
        }

        FileInfo that = (FileInfo) object;

        return this.name.equals(that.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Changes the character only when the string has exactly one character, XORing it with 0x0d;
     * empty or longer input passes through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x0d;
        }
        return chars;
    }

    /**
     * Each character is XORed with a five-character key chosen by position, so index 7 uses key
     * character 7 % 5 = 2. The array is changed in place, and the resulting string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (int) "b4zH\r".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
