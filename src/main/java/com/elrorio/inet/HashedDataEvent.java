/*
 * A segment packet that also carries a hash. The hash is required at construction and is shown in
 * hex after the parent's parameter text. Handlers receive the event through
 * ChannelEventHandler.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HashedDataEvent extends AbstractSegmentPacket {

    private final byte[] hash;
    private static final String separator = decrypt(toChars(""));

    public HashedDataEvent(Session session, byte[] data, long offset, long length, long totalLength, byte[] hash) {
        super(session, data, offset, length, totalLength);
        // The hash is checked for null here because getParametersString reads hash.length without
        // a check.
        Assert.notNull(hash);
        this.hash = hash;
    }

    /**
     * Returns the stored array itself, so changes by the caller alter this event's hash.
     */
    public byte[] getHash() {
        return hash;
    }

    public String getParametersString() {
        // Only the first limitLength(hash.length) bytes of the hash are formatted, and a new
        // HexFormat is created on each call.
        return super.getParametersString() + separator + new HexFormat().format(hash, 0, limitLength(hash.length));
    }

    /**
     * Handlers must implement ChannelEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ChannelEventHandler) handler).onEvent(this);
    }

    /**
     * A one-character input is XORed with 'f'; other lengths pass unchanged.
     */
    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'f';
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\024';
                    break;
                case 1:
                    chars[i] ^= 'k';
                    break;
                case 2:
                    chars[i] ^= '\003';
                    break;
                case 3:
                    chars[i] ^= ')';
                    break;
                default:
                    chars[i] ^= 'f';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
