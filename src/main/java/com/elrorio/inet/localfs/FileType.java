package com.elrorio.inet.localfs;

import com.elrorio.util.Assert;

/**
 * This class enumerates the types of files that can be encountered in a file
 * system: FIFO, character device, directory, block device, regular, symbolic
 * link, socket and unknown.
 */
public class FileType {
    /**
     * FIFO file type.
     */
    public static final FileType FIFO =
            new FileType(0x1000, 'p', unmaskString(unmaskChars("")));

    /**
     * Character device file type.
     */
    public static final FileType CHAR_DEVICE =
            new FileType(0x2000, 'c', unmaskString(unmaskChars("")));

    /**
     * Directory file type.
     */
    public static final FileType DIRECTORY =
            new FileType(0x4000, 'd', unmaskString(unmaskChars("")));

    /**
     * Block device file type.
     */
    public static final FileType BLOCK_DEVICE =
            new FileType(0x6000, 'b', unmaskString(unmaskChars("")));

    /**
     * Regular file type.
     */
    public static final FileType REGULAR =
            new FileType(0x8000, '-', unmaskString(unmaskChars("")));

    /**
     * Symbolic link file type.
     */
    public static final FileType SYMLINK =
            new FileType(0xa000, 'l', unmaskString(unmaskChars("")));

    /**
     * Socket file type.
     */
    public static final FileType SOCKET =
            new FileType(0xc000, 's', unmaskString(unmaskChars("")));

    /**
     * Unknown file type.
     */
    public static final FileType UNKNOWN =
            new FileType(0x0, ' ', unmaskString(unmaskChars("")));

    /**
     * Mask of type bits.
     */
    protected static final int TYPE_MASK = 0xf000;

    /**
     * Type bits.
     */
    private final int typeBits;
    /**
     * Type symbol, the first character of a permission string.
     */
    private final char symbol;
    /**
     * Label returned by {@link #toString()}.
     */
    private final String label;

    /**
     * Error message for the length assertion.
     */
    private static final String errorMessage = unmaskString(unmaskChars(""));

    /**
     * Fetches a constant for the specified permission bits.
     * @param bits permission bits
     * @return constant
     */
    public static FileType fromBits(int bits) {
        int masked = bits & TYPE_MASK;
        if (masked == FIFO.getBits()) {
            return FIFO;
        } else if (masked == CHAR_DEVICE.getBits()) {
            return CHAR_DEVICE;
        } else if (masked == DIRECTORY.getBits()) {
            return DIRECTORY;
        } else if (masked == BLOCK_DEVICE.getBits()) {
            return BLOCK_DEVICE;
        } else if (masked == REGULAR.getBits()) {
            return REGULAR;
        } else if (masked == FileType.SYMLINK.getBits()) {
            return FileType.SYMLINK;
        } else if (masked == FileType.SOCKET.getBits()) {
            return FileType.SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Fetches a constant for the specified permission string.
     * @param perms permission string
     * @return constant
     */
    public static FileType fromSymbol(String perms) {
        char c;
        Assert.notNull(perms);
        Assert.greater(perms.length(), (long) 0,
                errorMessage);
        c = perms.charAt(0);
        if (c == FIFO.getSymbol()) {
            return FIFO;
        } else if (c == CHAR_DEVICE.getSymbol()) {
            return CHAR_DEVICE;
        } else if (c == DIRECTORY.getSymbol()) {
            return DIRECTORY;
        } else if (c == BLOCK_DEVICE.getSymbol()) {
            return BLOCK_DEVICE;
        } else if (c == REGULAR.getSymbol()) {
            return REGULAR;
        } else if (c == FileType.SYMLINK.getSymbol()) {
            return FileType.SYMLINK;
        } else if (c == FileType.SOCKET.getSymbol()) {
            return FileType.SOCKET;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Creates a new type with the specified attributes.
     * @param typeBits type bits
     * @param symbol type symbol
     * @param label label
     */
    protected FileType(int typeBits, char symbol, String label) {
        Assert.notNull(label);
        this.typeBits = typeBits;
        this.symbol = symbol;
        this.label = label;
    }

    /**
     * Returns type bits.
     * @return type bits
     */
    public int getBits() {
        return typeBits;
    }

    /**
     * Returns symbol for type.
     * @return symbol for type
     */
    public char getSymbol() {
        return symbol;
    }

    /**
     * Returns label for type.
     * @return label for type
     */
    public String toString() {
        return label;
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 99);
        }
        return cs;
    }

    private static String unmaskString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 97;
                    break;
                case 1:
                    k = 21;
                    break;
                case 2:
                    k = 59;
                    break;
                case 3:
                    k = 52;
                    break;
                default:
                    k = 99;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
