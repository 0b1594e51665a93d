/*
 * Holds a raw byte payload for a session. It is built either from bytes with an explicit sequence
 * number, or from text that StringTools encodes under strings[2] together with the session's next
 * id. getText decodes under that same strings[2], and accept hands the event to a
 * ResponseEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryEvent2 extends Message2 {
    private final byte[] data;
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public BinaryEvent2(final Session session, final long sequence, final byte[] data) {
        super(session, sequence);
        Assert.notNull(data);
        this.data = data;
    }

    public BinaryEvent2(final Session session, final String data) {
        // nextId(session) supplies the sequence number, so each text-built event takes the
        // session's next id at construction.
        this(session, nextId(session), StringTools.encode(data, BinaryEvent2.strings[2]));
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Decodes on every call. The array is stored as given, so later changes to the caller's array
     * show up here.
     */
    public String getText() {
        return StringTools.decode(this.data, BinaryEvent2.strings[2]);
    }

    public String getName() {
        return BinaryEvent2.strings[3];
    }

    /**
     * Renders prefix, id, separator and decoded text, in that order.
     */
    public String getParametersString() {
        return new StringBuffer().append(BinaryEvent2.strings[1]).append(this.id).append(BinaryEvent2.strings[0]).append(this.getText()).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a ResponseEventHandler.
     */
    protected void accept(final EventHandler eh) {
        ((ResponseEventHandler) eh).handleResponse(this);
    }

    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            char c;
            if (n == 0) {
                c = 69;
            } else if (n == 1) {
                c = 46;
            } else if (n == 2) {
                c = 103;
            } else if (n == 3) {
                c = 51;
            } else {
                c = 49;
            }
            array[i] ^= c;
        }
        return new String(array).intern();
    }
}
