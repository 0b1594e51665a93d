/*
 * Message type 2 carrying a version number and a map from extension names to raw byte values.
 * `readFrom` rebuilds one from a stream: a 32-bit version, then name/value pairs until the stream
 * reports no bytes available. `writeTo` emits the type byte, the version and each pair in the same
 * order. `toString` prints the bytes of each value as signed decimals.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtensionsMessage extends Packet {

    public static final int messageType = 2;

    private final int version;
    /**
     * Keys are `String` names and values are `byte[]`; `writeTo` and `toString` cast entries to
     * these types.
     */
    private final Map extensions = new HashMap();

    public static Packet readFrom(InputStream in) throws IOException {
        boolean breakFlag = RecordSet.counter != 0;
        int version = UnsignedInt.readInt(in);
        Map extensions = new HashMap();

        // Relies on `available()` reporting exactly the bytes left in this message, as an
        // in-memory stream does; a duplicate name keeps its last value.
        while (in.available() > 0) {
            extensions.put(ByteBlock.readString(in), ByteBlock.readPrefixedBytes(in));
            if (breakFlag) {
                break;
            }
        }

        return new ExtensionsMessage(version, extensions);
    }

    public ExtensionsMessage(int version, Map extensions) {
        super(2);
        Assert.notNull(extensions);
        this.version = version;
        // Copies the entries, so later changes to the caller's map do not reach this message; the
        // byte arrays themselves are shared.
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return this.version;
    }

    public Map getExtensions() {
        // A read-only view; the `byte[]` values inside can still be changed by the holder.
        return Collections.unmodifiableMap(this.extensions);
    }

    public void writeTo(OutputStream out) throws IOException {
        boolean breakFlag = RecordSet.counter != 0;
        Assert.notNull(out);
        UnsignedByte.writeUnsigned(this.type, out);
        UnsignedInt.writeUnsignedInt(this.version, out);
        Iterator iterator = this.extensions.entrySet().iterator();

        // Pairs come out in `HashMap` iteration order, which need not match the order they were
        // read in.
        while (iterator.hasNext()) {
            Map.Entry extension = (Map.Entry) iterator.next();
            ByteBlock.writeString((String) extension.getKey(), out);
            ByteBlock.writePrefixedBytes((byte[]) extension.getValue(), out);
            if (breakFlag) {
                break;
            }
        }

    }

    public String toString() {
        boolean breakFlag = RecordSet.counter != 0;
        StringBuffer result = new StringBuffer();
        result.append(strings[0]);
        result.append(strings[3]).append(this.version);
        Iterator iterator = this.extensions.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry extension = (Map.Entry) iterator.next();
            result.append(strings[1]).append(extension.getKey());
            result.append(strings[2]);
            byte[] value = (byte[]) extension.getValue();
            int length = value.length;

            for (int index = 0; index < length; ++index) {
                byte b = value[index];
                // Appends each byte as a signed decimal, so 0xFF prints as -1.
                result.append(b);
                if (index < value.length - 1) {
                    result.append(' ');
                }

                if (breakFlag) {
                    break;
                }
            }

            if (breakFlag) {
                break;
            }
        }

        return result.toString();
    }
    private static final String[] strings = new String[]{decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars("")), decodeChars(toKeyChars(""))};

    private static char[] toKeyChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed here once more before the positional pass.
            chars[0] = (char) (chars[0] ^ 105);
        }

        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeChars(char[] encoded) {
        char[] chars = encoded;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            int position = i % 5;
            chars[i] = (char) (chars[i] ^ ((0 < position ?
                    (1 < position ?
                            (2 < position ?
                                    (3 < position ? (4 < position ? 105
                                            : 105)
                                            : 38)
                                    : 15)
                            : 42)
                    : 114)));
        }

        return new String(chars).intern();
    }
}
