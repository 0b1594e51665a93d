/*
 * Holds a file type plus owner, group and other PermissionTriplets. It is built from explicit
 * parts, from mode bits or from a listing string of at least ten characters, and converts back to
 * bits or to that string form.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class FilePermissions {
    private static final int mask = 0x7;
    private final FileType type;
    private final PermissionTriplet owner;
    private final PermissionTriplet group;
    private final PermissionTriplet other;
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))
    };

    public FilePermissions(FileType type, PermissionTriplet owner, PermissionTriplet group, PermissionTriplet other) {
        // All four parts are checked through Assert.notNull.
        Assert.notNull(type);
        Assert.notNull(owner);
        Assert.notNull(group);
        Assert.notNull(other);
        this.type = type;
        this.owner = owner;
        this.group = group;
        this.other = other;
    }

    public FilePermissions(int perms) {
        // Example: 0x81ED gives REGULAR from 0x8000, owner 7 (rwx), group 5 and other 5 (r-x).
        // Bits 0x0E00 fall in neither the type mask nor a triplet and are dropped, so 0x89ED comes
        // back from toBits as 0x81ED.
        type = FileType.fromBits(perms);
        owner = new PermissionTriplet(perms >>> 6 & mask);
        group = new PermissionTriplet(perms >>> 3 & mask);
        other = new PermissionTriplet(perms & mask);
    }

    public FilePermissions(String perms) {
        int flag = ChannelDescriptor.flowCounter;
        Assert.notNull(perms,
                strings[0]);
        Assert.greaterOrEqual(perms.length(), (long) 10,
                strings[1]);
        // Character 0 picks the type, 1-3 are the owner and 4-6 the group. Other gets everything
        // from index 7, but PermissionTriplet reads only its first three characters, so an extra
        // character at index 10 is accepted.
        type = FileType.fromSymbol(perms);
        owner = new PermissionTriplet(perms.substring(1, 4));
        group = new PermissionTriplet(perms.substring(4, 7));
        other = new PermissionTriplet(perms.substring(7));
        // updates the shared flow counter
        if (Event.flowToggle) {
            flag++;
            ChannelDescriptor.flowCounter = flag;
        }
    }

    public FileType getType() {
        return type;
    }

    public PermissionTriplet getOwner() {
        return owner;
    }

    public PermissionTriplet getGroup() {
        return group;
    }

    public PermissionTriplet getOther() {
        return other;
    }

    public int toBits() {
        // Reverses the int constructor: type bits in the 0xF000 range plus triplets shifted by 6,
        // 3 and 0.
        return type.getBits()
                | (owner.toBits() << 6)
                | (group.toBits() << 3)
                | other.toBits();
    }

    public String toString() {
        // Type symbol followed by nine triplet characters, e.g. -rwxr-xr-x; the UNKNOWN type puts
        // a leading space.
        return new StringBuffer()
                .append(type.getSymbol())
                .append(owner.toString())
                .append(group.toString())
                .append(other.toString())
                .toString();
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 63);
        }
        return cs;
    }

    private static String unmaskString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 25;
                    break;
                case 1:
                    k = 92;
                    break;
                case 2:
                    k = 43;
                    break;
                case 3:
                    k = 49;
                    break;
                default:
                    k = 63;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
