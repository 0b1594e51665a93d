/*
 * Describes a file-based log service with a target directory, a strategy name and a file size. The
 * getters fill in defaults: an empty directory, DEFAULT_STRATEGY when the name is null, and
 * DEFAULT_FILE_SIZE when the size is zero. Equality and hashing use only the directory. The
 * strategy-name constants are built when the class loads and gathered into ALL_STRATEGIES by the
 * static block at the end of the class, which runs after them in textual order.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {

    public static final String DAILY_STRATEGY = decode(toChars(""));
    public static final String WEEKLY_STRATEGY = decode(toChars(""));
    public static final String MONTHLY_STRATEGY = decode(toChars(""));
    public static final String FILE_SIZE_STRATEGY = decode(toChars(""));
    public static final String DEFAULT_STRATEGY = decode(toChars(""));
    /**
     * 100 × 1024 = 102400.
     */
    public static final long DEFAULT_FILE_SIZE = 100L * 1024L;
    /**
     * Assigned in the static block, after the strategy constants it reads have been set.
     */
    public static final String ALL_STRATEGIES[];
    private String directory;
    private String strategyName;
    private long fileSize;
    /**
     * texts[0] is the toString label; texts[1] is the message passed to the fileSize check.
     */
    private static final String texts[] = {
            decode(toChars("")), decode(toChars(""))
    };

    /**
     * The directory must pass Assert.isValidString and fileSize must be at least zero; a failing
     * check stops construction.
     */
    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        setDirectory(directory);
        setStrategyName(strategyName);
        setFileSize(fileSize);
    }

    public FileLogServiceDescriptor() {
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor service) {
        // Reads the raw fields, not the getters, so a null strategyName stays null and a size of 0
        // stays 0 in the copy.
        this(service.directory, service.strategyName, service.fileSize);
    }

    public String getDirectory() {
        return directory != null ? directory : "";
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getStrategyName() {
        // setStrategyName accepts null without a check, and null then reads back as
        // DEFAULT_STRATEGY.
        return strategyName != null ? strategyName : DEFAULT_STRATEGY;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        // Zero means "not set": setFileSize(0) makes this return 102400, while setFileSize(5000)
        // makes it return 5000; negative values are rejected by the setter.
        if (fileSize > 0L) {
            return fileSize;
        } else {
            return DEFAULT_FILE_SIZE;
        }
    }

    public void setFileSize(long fileSize) {
        Assert.greaterOrEqual(fileSize, 0L, texts[1]);
        this.fileSize = fileSize;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            FileLogServiceDescriptor f = (FileLogServiceDescriptor) o;
            // Strategy and size are ignored. this.directory must be non-null or equals throws
            // NullPointerException.
            return directory.equals(f.directory);
        }
    }

    public int hashCode() {
        return directory.hashCode();
    }

    public String toString() {
        return texts[0];
    }

    private static char[] toChars(String s) {
        char array[] = s.toCharArray();
        // A one-char input is XORed with 2 before decode applies its position-0 key of 112.
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 2);
        }
        return array;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char array[]) {
        int i = 0;
        // The key cycles with i % 5; for example, index 3 uses 46.
        for (int size = array.length; size > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 2;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }

        return (new String(array)).intern();
    }

    static {
        // Runs after the static field initializers above it, so every referenced constant is
        // already built.
        ALL_STRATEGIES = (new String[]{
                DEFAULT_STRATEGY, WEEKLY_STRATEGY, MONTHLY_STRATEGY, FILE_SIZE_STRATEGY
        });
    }
}
