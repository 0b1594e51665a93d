/*
 * Command carrying a block of data bytes, a non-negative offset and a checksum, numbered by a
 * sequence id held in Message2. One constructor takes the sequence explicitly; the other takes the
 * session's next id from nextId. The parameter text shows the id, data, offset and checksum
 * length, and possibly only part of the checksum bytes. The command dispatches itself to
 * RangeDataHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class RangeDataCommand extends Message2 {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Neither array is copied, so later changes by the caller show through the getters and the
     * parameter text.
     */
    private final byte[] data;
    private final long offset;
    private final byte[] checksum;

    public RangeDataCommand(Session session, long sequence, byte[] data, long offset, byte[] checksum) {
        super(session, sequence);
        Assert.notNull(data);
        this.data = data;
        // An offset of 0 passes the check; any negative offset is rejected.
        Assert.greaterOrEqual(offset, 0L, STRINGS[0]);
        this.offset = offset;
        Assert.notNull(checksum);
        this.checksum = checksum;
    }

    public RangeDataCommand(Session session, byte[] data, long offset, byte[] checksum) {
        // nextId is called once for each command built this way, and the result is then passed on
        // like an explicit sequence.
        this(session, nextId(session), data, offset, checksum);
    }

    public byte[] getData() {
        return data;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        // The labels are used in the order 3, 6, 5, 4, 7, 2, not in array order.
        return new StringBuffer().append(STRINGS[3])
                .append(id)
                .append(STRINGS[6])
                .append(HexFormat.formatData(data))
                .append(STRINGS[5])
                .append(offset)
                .append(STRINGS[4])
                .append(checksum.length)
                .append(STRINGS[7])
                .append(HexFormat.formatData(checksum, 0, limitLength(checksum.length)))
                .append(STRINGS[2])
                .toString();
    }

    /**
     * The cast is unchecked; a handler that is not a RangeDataHandler2 throws ClassCastException.
     */
    protected void accept(EventHandler target) {
        ((RangeDataHandler2) target).handleRangeData(this);
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
