/*
 * Immutable read, write and execute flags for one permission class. They are built from booleans,
 * from the low three bits of an int, or from a three-character rwx string, and turned back into
 * bits or that string by toBits and toString.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class PermissionTriplet {
    private static final int READ_BIT = 0x4;
    private static final int WRITE_BIT = 0x2;
    private static final int EXECUTE_BIT = 0x1;
    private static final char READ_CHAR = 'r';
    private static final char WRITE_CHAR = 'w';
    private static final char EXECUTE_CHAR = 'x';
    private static final char DASH_CHAR = '-';
    private final boolean readable;
    private final boolean writable;
    private final boolean executable;
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))};

    public PermissionTriplet(boolean readable, boolean writable, boolean executable) {
        this.readable = readable;
        this.writable = writable;
        this.executable = executable;
    }

    public PermissionTriplet(int perms) {
        // Only bits 4, 2 and 1 are read: 5 gives r-x, and 13 (binary 1101) gives the same because
        // higher bits are ignored.
        readable = (perms & READ_BIT) != 0;
        writable = (perms & WRITE_BIT) != 0;
        executable = (perms & EXECUTE_BIT) != 0;
    }

    public PermissionTriplet(String perms) {
        int flag = ChannelDescriptor.flowCounter;
        Assert.notNull(perms,
                strings[2]);
        // Length, then each position, is checked through Assert, and the position checks add the
        // full input to the message. Only characters 0 to 2 are read, so rwx- gives the same
        // result as rwx.
        Assert.greaterOrEqual(perms.length(), (long) 3,
                strings[0]);
        Assert.isTrue(perms.charAt(0) == READ_CHAR || perms.charAt(0) == DASH_CHAR,
                strings[1] + perms);
        Assert.isTrue(perms.charAt(1) == WRITE_CHAR || perms.charAt(1) == DASH_CHAR,
                strings[1] + perms);
        Assert.isTrue(perms.charAt(2) == EXECUTE_CHAR || perms.charAt(2) == DASH_CHAR,
                strings[1] + perms);
        // Each position accepts its own letter or '-', and a flag is set only by the letter, so
        // r-x yields readable and executable but not writable.
        readable = perms.charAt(0) == READ_CHAR;
        writable = perms.charAt(1) == WRITE_CHAR;
        executable = perms.charAt(2) == EXECUTE_CHAR;
        // flips the shared flow toggle
        if (flag != 0) {
            Event.flowToggle = !Event.flowToggle;
        }
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isExecutable() {
        return executable;
    }

    public int toBits() {
        // e.g. rw- gives 4 | 2 = 6, one octal digit of a Unix mode.
        return (readable ? READ_BIT : 0x0)
                | (writable ? WRITE_BIT : 0x0)
                | (executable ? EXECUTE_BIT : 0x0);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Characters always come in r, w, x order with '-' for a cleared flag, so the output is
        // always three characters long.
        buf.append(readable ? READ_CHAR : DASH_CHAR);
        buf.append(writable ? WRITE_CHAR : DASH_CHAR);
        buf.append(executable ? EXECUTE_CHAR : DASH_CHAR);
        return buf.toString();
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 50);
        }
        return cs;
    }

    private static String unmaskString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 58;
                    break;
                case 1:
                    k = 90;
                    break;
                case 2:
                    k = 104;
                    break;
                case 3:
                    k = 111;
                    break;
                default:
                    k = 50;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
