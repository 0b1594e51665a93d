/*
 * Holds a command number together with a name and a value, both stored as raw bytes. The String
 * constructor encodes with the encoding named in strings[1], and both text getters decode with
 * that same name, so text round-trips consistently. getParametersString joins id, number, name and
 * value into one line, and handlers receive the event through
 * ProtocolEventHandler2.onCommandEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent2 extends Message3 {

    /**
     * TYPE_1 through TYPE_15 are the plain values 1 to 15; the constructor does not check that
     * number falls within this range.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_14 = 14;
    public static final int TYPE_15 = 15;

    private final int number;
    private final byte[] nameBytes;
    private final byte[] valueBytes;

    private static final String[] strings = new String[] {
        /*  0 */ xorDecode(toXorChars("")),
        /*  1 */ xorDecode(toXorChars("")),
        /*  2 */ xorDecode(toXorChars("")),
        /*  3 */ xorDecode(toXorChars("")),
        /*  4 */ xorDecode(toXorChars("")),
        /*  5 */ xorDecode(toXorChars(""))
    };

    public CommandEvent2(Session connection, int number, byte[] nameBytes, byte[] valueBytes) {
        super(connection);
        this.number = number;

        Assert.notNull(nameBytes);
        this.nameBytes = nameBytes;

        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;
    }

    public CommandEvent2(Session connection, int number, String name, String value) {
        // Name and value are encoded with the same encoding name (strings[1]) that getNameText and
        // getValueText later decode with.
        this(connection, number, StringTools.encode(name, strings[1]), StringTools.encode(value, strings[1]));
    }

    public int getNumber() {
        return number;
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getNameText() {
        // Decodes on every call; the text is not cached.
        return StringTools.decode(nameBytes, strings[1]);
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public String getValueText() {
        return StringTools.decode(valueBytes, strings[1]);
    }

    public String getName() {
        // Returns a fixed table entry, the same for every instance regardless of its fields.
        return strings[0];
    }

    public String getParametersString() {
        // Appends in order: strings[3], id, strings[2], number, strings[5], name text, strings[4],
        // value text.
        return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(number).append(strings[5]).append(getNameText()).append(strings[4]).append(getValueText()).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((ProtocolEventHandler2) eventHandler).onCommandEvent(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Single-character inputs get an extra XOR with 78 before the keyed pass in xorDecode.
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 78);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // Key entry i % 5 is applied per position, e.g. position 6 uses index 1, value 2.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 74, 2, 76, 35, 78 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
