/*
 * A Message3 request that carries an offset, a non-negative length and two byte arrays, data and
 * key. The string constructor encodes both texts with strings[2] before the byte constructor
 * checks them. accept casts the handler to RangeRequestHandler and calls it back, and
 * getParametersString reports id, offset and length.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest
    extends Message3 {

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

    public static final int MODE_FOUR = 4;

    /**
     * Unlike length, the offset is stored without any range check.
     */
    private final long offset;

    private final long length;

    private final byte[] data;

    private final byte[] key;

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),};

    public RangeRequest(final Session session, final long offset, final long length, final byte[] data, final byte[] key) {
        super(session);
        this.offset = offset;
        // Zero is accepted and any negative length is rejected, with strings[1] as the message.
        Assert.greaterOrEqual(length, 0L, strings[1]);
        this.length = length;
        Assert.notNull(data);
        this.data = data;
        // data and key must both be non-null; an empty array passes.
        Assert.notNull(key);
        this.key = key;
    }

    public RangeRequest(final Session session, final long offset, final long length, final String data, final String key) {
        // Both texts are encoded with strings[2] and then go through the same checks as the byte
        // constructor.
        this(session, offset, length, StringTools.encode(data, strings[2]), StringTools.encode(key, strings[2]));
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getKey() {
        return key;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Only id, offset and length appear here; data and key are never included.
        return new StringBuffer().append(strings[3]).append(id).append(strings[5]).append(offset).append(strings[4]).append(length).toString();
    }

    protected void accept(final EventHandler handler) {
        ((RangeRequestHandler) handler).handleRangeRequest(this);
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        // Only a one-character input is changed.
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }
    
    // Restores an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(final char[] cryptic) {
        final char[] clear = cryptic;
        // For index 9, the key is 17, since 9 % 5 = 4.
        for (int i = 0, j = clear.length; i < j; ++i) {
            final int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 15;
                    break;
                case 1:
                    keyByte = 85;
                    break;
                case 2:
                    keyByte = 38;
                    break;
                case 3:
                    keyByte = 110;
                    break;
                default:
                    keyByte = 17;
                    break;
            }
            clear[i] ^= keyByte;
        }
        return new String(clear).intern();
    }
}
