package com.elrorio.util;

/**
 * Unix file mode: the file type bits (e.g. 0040000 directory, 0100000 regular file) and
 * the read/write/execute bits of user, group and others.
 */
public final class UnixFilePermissions {

    private final int type;
    private final int bits;

    public UnixFilePermissions(int type,
                               boolean userRead, boolean userWrite, boolean userExecute,
                               boolean groupRead, boolean groupWrite, boolean groupExecute,
                               boolean otherRead, boolean otherWrite, boolean otherExecute) {
        this.type = type;
        this.bits = (triplet(userRead, userWrite, userExecute) << 6)
            | (triplet(groupRead, groupWrite, groupExecute) << 3)
            | triplet(otherRead, otherWrite, otherExecute);
    }

    private static int triplet(boolean read, boolean write, boolean execute) {
        return (read ? 4 : 0) | (write ? 2 : 0) | (execute ? 1 : 0);
    }

    public int getType() {
        return type;
    }

    /** The whole mode: type bits and permission bits. */
    public int toInteger() {
        return type | bits;
    }

    public boolean equals(Object object) {
        return object instanceof UnixFilePermissions && ((UnixFilePermissions) object).toInteger() == toInteger();
    }

    public int hashCode() {
        return toInteger();
    }

    public String toString() {
        return Integer.toOctalString(toInteger());
    }
}
