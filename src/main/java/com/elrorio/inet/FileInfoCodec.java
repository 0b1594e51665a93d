/*
 * Serializes FileAttributes as a flags word followed only by the fields whose bits are set, and
 * reads the same layout back. Fields carry no tags, so write and read must handle them in the same
 * order: size, uid and gid, permissions, access and modification time, then the extended map.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileInfoCodec {

    /**
     * uid and gid share one bit, and the two times share another. If either member of a pair is
     * present, both are written, with 0 standing in for the missing one.
     */
    private static final int LONG_FLAG = 0x00000001;
    private static final int INT_PAIR_FLAG = 0x00000002;
    private static final int INT_FLAG = 0x00000004;
    private static final int LONG_PAIR_FLAG = 0x00000008;
    private static final int MAP_FLAG = 0x80000000;

    public static void write(FileAttributes attributes, OutputStream out) throws IOException {

        Long size = attributes.getSize();
        Integer uid = attributes.getUid();
        Integer gid = attributes.getGid();
        Integer permissions = attributes.getPermissions();
        Long accessTime = attributes.getAccessTime();
        Long modificationTime = attributes.getModificationTime();
        Set keys = attributes.getExtendedKeys();

        int flags = 0;

        if (size != null) {
            flags |= LONG_FLAG;
        }
        if (uid != null) {
            flags |= INT_PAIR_FLAG;
        }
        if (gid != null) {
            flags |= INT_PAIR_FLAG;
        }
        if (permissions != null) {
            flags |= INT_FLAG;
        }
        if (accessTime != null) {
            flags |= LONG_PAIR_FLAG;
        }
        if (modificationTime != null) {
            flags |= LONG_PAIR_FLAG;
        }
        // getExtendedKeys must return a non-null set.
        if (keys.size() > 0) {
            flags |= MAP_FLAG;
        }

        UnsignedInt.writeUnsignedInt((long) flags, out);
        if ((flags & LONG_FLAG) != 0) {
            LongValue.writeLong(size.longValue(), out);
        }
        if ((flags & INT_PAIR_FLAG) != 0) {
            // With uid 5 and gid null this writes 5 then 0, and read then returns gid 0 rather
            // than null.
            UnsignedInt.writeUnsignedInt(uid != null ? uid.intValue() : 0L, out);
            UnsignedInt.writeUnsignedInt(gid != null ? gid.intValue() : 0L, out);
        }
        if ((flags & INT_FLAG) != 0) {
            UnsignedInt.writeUnsignedInt((long) permissions.intValue(), out);
        }
        if ((flags & LONG_PAIR_FLAG) != 0) {
            // The times are written as unsigned ints through intValue, the same way as uid and
            // gid.
            UnsignedInt.writeUnsignedInt(accessTime != null ? accessTime.intValue() : 0L, out);
            UnsignedInt.writeUnsignedInt(modificationTime != null ? modificationTime.intValue() : 0L, out);
        }
        if ((flags & MAP_FLAG) != 0) {
            // The pair count comes first, then each key and its value as byte blocks. Keys are
            // expected to be byte arrays.
            UnsignedInt.writeUnsignedInt((long) keys.size(), out);
            for (Object o : keys) {
                byte[] key = (byte[]) o;
                ByteBlock.writeBytes(key, out);
                ByteBlock.writeBytes(attributes.getExtended(key), out);
            }
        }
    }

    public static FileAttributes read(InputStream in) throws IOException {

        int flags = (int) UnsignedInt.readUnsignedInt(in);

        // These declarations run top to bottom in exactly the order write emits the fields;
        // reordering them would misread the stream.
        Long size = ((flags & LONG_FLAG) != 0) ? new Long(LongValue.readLong(in)) : null;
        Integer uid = ((flags & INT_PAIR_FLAG) != 0) ? new Integer((int) UnsignedInt.readUnsignedInt(in)) : null;
        Integer gid = ((flags & INT_PAIR_FLAG) != 0) ? new Integer((int) UnsignedInt.readUnsignedInt(in)) : null;
        Integer permissions = ((flags & INT_FLAG) != 0) ? new Integer((int) UnsignedInt.readUnsignedInt(in)) : null;
        Long accessTime = ((flags & LONG_PAIR_FLAG) != 0) ? new Long(UnsignedInt.readUnsignedInt(in)) : null;
        Long modificationTime = ((flags & LONG_PAIR_FLAG) != 0) ? new Long(UnsignedInt.readUnsignedInt(in)) : null;
        // Stays null when the map bit is clear, so FileAttributes receives null rather than an
        // empty map.
        Map extendedAttributes = null;

        if ((flags & MAP_FLAG) != 0) {
            extendedAttributes = new HashMap();
            int numberOfPairs = (int) UnsignedInt.readUnsignedInt(in);
            for (int i = 0; i < numberOfPairs; i++) {
                // Java evaluates arguments left to right, so the key block is read before its
                // value block.
                extendedAttributes.put(ByteBlock.readBytes(in), ByteBlock.readBytes(in));
            }
        }

        return new FileAttributes(size, uid, gid, permissions, accessTime, modificationTime, extendedAttributes);
    }

    // static utility class - no instances allowed
    private FileInfoCodec() {}

}
