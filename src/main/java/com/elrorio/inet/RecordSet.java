/*
 * Holds optional file attributes plus named byte values, with OptionFlags recording which groups
 * are present. Each setter stores its value and enables the matching flag. writeTo writes the
 * flags and then only the flagged groups in a fixed order, and readFrom reads the flags and then
 * those groups in the same order, so the two must change together. fromParams copies from a
 * Request2 and copyTo copies back. Each wraps every group in its own try, so one failing getter or
 * setter leaves only that group out.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecordSet {
    /**
     * Presence bits for each group; the read and write paths test these, never the field values.
     */
    protected OptionFlags flags;
    /**
     * Written only when the binary flag is set; 0 otherwise.
     */
    protected long modified;
    /**
     * index and limit share the ascii flag and are always written as a pair.
     */
    protected int index;
    protected int limit;
    /**
     * Written as bits under the gzipped flag; null until set.
     */
    protected FilePermissions metadata;
    /**
     * created and accessed share the encrypted flag and are written through the unsigned int
     * writer.
     */
    protected long created;
    protected long accessed;
    /**
     * Synchronized map from String keys to byte arrays; written only when the extended flag is
     * set.
     */
    protected final Map entries;
    /**
     * Static and shared by all instances; toString can raise it.
     */
    public static int counter;
    /**
     * Labels used by toString: 0 before modified, 4 before index, 1 before limit, 3 before
     * created, 2 before accessed.
     */
    private static final String[] strings = {
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars(""))
    };


    /**
     * Groups are read in the order writeTo writes them; a clear flag means that group is absent
     * from the stream.
     */
    public static RecordSet readFrom(InputStream inputStream) throws IOException {
        int radicalShift = counter;
        Assert.notNull(inputStream);
        RecordSet record = new RecordSet();

        record.flags = OptionFlags.readFrom(inputStream);

        // The setters enable flags that are already set, so the parsed record's flags stay as
        // read.
        if (record.flags.isBinary()) {
            record.setModified(LongValue.readLong(inputStream));
        }

        // Both ints are read together because they share one flag.
        if (record.flags.isAscii()) {
            record.setIndex(UnsignedInt.readInt(inputStream));
            record.setLimit(UnsignedInt.readInt(inputStream));
        }

        if (record.flags.isGzipped()) {
            record.setMetadata(new FilePermissions(UnsignedInt.readInt(inputStream)));
        }

        if (record.flags.isEncrypted()) {
            record.setCreated(UnsignedInt.readUnsignedInt(inputStream));
            record.setAccessed(UnsignedInt.readUnsignedInt(inputStream));
        }

        // An entry count comes first, then each key string and a length-prefixed value; a count of
        // 0 returns at once with no entries added.
        if (record.flags.isExtended()) {
            int length = UnsignedInt.readInt(inputStream);
            int i = 0;
            do {
                if (i >= length) {
                    return record;
                }

                String key = ByteBlock.readString(inputStream);
                byte[] value = ByteBlock.readPrefixedBytes(inputStream);
                record.put(key, value);
                i++;
            } while (radicalShift == 0);
        }

        return record;
    }

    /**
     * Each group is copied in its own try, so a missing or malformed value skips that group and
     * leaves its flag clear.
     */
    public static RecordSet fromParams(Request2 request) {
        Assert.notNull(request);
        RecordSet record = new RecordSet();

        try {
            record.setModified(request.getSize());
        } catch (Exception e) {
        }
        // Non-numeric ids throw NumberFormatException; if the owner parses but the group does not,
        // index and the ascii flag are set while limit stays 0.
        try {
            record.setIndex(Integer.parseInt(request.getOwnerId()));
            record.setLimit(Integer.parseInt(request.getGroupId()));
        } catch (Exception e) {
        }
        try {
            record.setMetadata(request.getFileType());
        } catch (Exception e) {
        }
        // created takes the access time and accessed takes the modified time.
        try {
            record.setCreated(request.getAccessTime());
            record.setAccessed(request.getModifiedTime());
        } catch (Exception e) {

        }

        return record;
    }

    /**
     * All groups start absent, with zero values and a null metadata.
     */
    public RecordSet() {
        this.flags = new OptionFlags();
        this.modified = 0L;
        this.index = 0;
        this.limit = 0;
        this.metadata = null;
        this.created = 0L;
        this.accessed = 0L;
        this.entries = Collections.synchronizedMap(new HashMap());
    }

    public OptionFlags getFlags() {
        return this.flags;
    }

    /**
     * Flags are only ever enabled in this class, never cleared, so a value once set goes into
     * every later write.
     */
    public void setModified(long modified) {
        this.modified = modified;
        this.flags.enableBinary();
    }

    public long getModified() {
        return this.modified;
    }

    /**
     * Setting only index still writes limit as its default 0, because both share the flag; for
     * example setIndex(5) alone writes 5 and then 0.
     */
    public void setIndex(int index) {
        this.index = index;
        this.flags.enableAscii();
    }

    public int getIndex() {
        return this.index;
    }

    public void setLimit(int limit) {
        this.limit = limit;
        this.flags.enableAscii();
    }

    public int getLimit() {
        return this.limit;
    }

    public void setMetadata(FilePermissions metadata) {
        this.metadata = metadata;
        this.flags.enableGzipped();
    }

    public FilePermissions getMetadata() {
        return this.metadata;
    }

    public void setCreated(long created) {
        this.created = created;
        this.flags.enableEncrypted();
    }

    public long getCreated() {
        return this.created;
    }

    public void setAccessed(long accessed) {
        this.accessed = accessed;
        this.flags.enableEncrypted();
    }

    public long getAccessed() {
        return this.accessed;
    }

    /**
     * A null key or value is rejected by the assertion before the map changes.
     */
    public void put(String key, byte[] value) {
        Assert.notNull(key);
        Assert.notNull(value);

        this.entries.put(key, value);
        this.flags.enableExtended();
    }

    /**
     * Returns the stored array itself, or null for an unknown key.
     */
    public byte[] get(String key) {
        return (byte[]) this.entries.get(key);
    }

    /**
     * Flags go first so a reader knows which groups follow; the group order must match readFrom.
     */
    public void writeTo(OutputStream outputStream) throws IOException {
        this.flags.writeTo(outputStream);

        if (this.flags.isBinary()) {
            LongValue.writeLong(this.modified, outputStream);
        }

        if (this.flags.isAscii()) {
            UnsignedInt.writeInt(this.index, outputStream);
            UnsignedInt.writeInt(this.limit, outputStream);
        }

        if (this.flags.isGzipped()) {
            UnsignedInt.writeInt(this.metadata.toBits(), outputStream);
        }

        if (this.flags.isEncrypted()) {
            UnsignedInt.writeUnsignedInt(this.created, outputStream);
            UnsignedInt.writeUnsignedInt(this.accessed, outputStream);
        }

        writeEntries(outputStream);
    }

    /**
     * Writes nothing unless an entry has been added; otherwise the entry count comes before the
     * entries.
     */
    protected void writeEntries(OutputStream outputStream) throws IOException {
        int radicalShift = counter;
        if (this.flags.isExtended()) {
            new UnsignedInt(this.entries.size()).writeTo(outputStream);

            Iterator iterator = this.entries.entrySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                Map.Entry entry = (Map.Entry) iterator.next();
                ((ByteBlock) entry.getKey()).writeTo(outputStream);
                ((ByteBlock) entry.getValue()).writeTo(outputStream);
            } while (radicalShift == 0);
        }
    }

    /**
     * Only index, limit and metadata are copied, whatever the flags say, so unset values go out as
     * "0" and null; modified and the two times are not copied.
     */
    public void copyTo(Request2 request) {
        Assert.notNull(request);

        try {
            request.setOwnerId(Integer.toString(this.index));
            request.setGroupId(Integer.toString(this.limit));
        } catch (Exception e) {
        }
        try {
            request.setFileType(this.metadata);
        } catch (Exception e) {
        }
    }

    /**
     * Output lists modified, index, limit, created and accessed, in that order, each after its
     * label; metadata and entries are left out.
     */
    public String toString() {
        int varsofar = counter;
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).append(this.modified);
        buffer.append(strings[4]).append(this.index);
        buffer.append(strings[1]).append(this.limit);
        buffer.append(strings[3]).append(this.created);
        buffer.append(strings[2]).append(this.accessed);
        String retVal = buffer.toString();
        // When the shared Event.eventToggle is on, each call raises the static counter by one.
        if (Event.eventToggle) {
            counter = varsofar + 1;
        }
        return retVal;
    }

    /**
     * Only a one-character input changes, XORed with 100, the decode loop's default key.
     */
    private static char[] toScrambleChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 100;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string table.
    private static String unscramble(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int length = totalLength;

        // Each char is XORed in place with a key picked by i % 5; for example index 3 uses 'K' and
        // index 4 the default 'd'.
        while (i < length) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = 'W';
                    break;
                case 1:
                    key = '1';
                    break;
                case 2:
                    key = ',';
                    break;
                case 3:
                    key = 'K';
                    break;
                default:
                    key = 'd';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            length = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
