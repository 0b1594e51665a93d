package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents the event carrying a byte array.
 */
public class BytesEvent2 extends Message2 {

    private static final char[] ENCODED_MASKS = { 94, 95, 85, 53, 122 };

    private static final String[] ENCODED_STRINGS;
    
    private final byte[] data;

    static {
        ENCODED_STRINGS = new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
    }
    
    /**
     * Constructs the <code>BytesEvent2</code> object.
     *
     * @param context  handler context.
     * @param uniqueId unique id for this event.
     * @param data     data associated with this event.
     * @throws NullPointerException if <code>data</code> argument is null.
     */
    public BytesEvent2(final Session context, final long uniqueId, final byte[] data) {
        super(context, uniqueId);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Constructs the <code>BytesEvent2</code> object.
     *
     * @param context         handler context.
     * @param data            data associated with this event.
     * @throws NullPointerException if <code>data</code> argument is null.
     */
    public BytesEvent2(final Session context, final byte[] data) {
        this(context, nextId(context), data);
    }

    /**
     * Gets the byte array data associated with this event.
     *
     * @return byte array data.
     */
    public byte[] getData() {
        return data;
    }
    
    public String getName() {
        return ENCODED_STRINGS[2];
    }
    
    public String getParametersString() {
        return ENCODED_STRINGS[1] + id + ENCODED_STRINGS[0] + new HexFormat().format(data);
    }
    
    protected void accept(final EventHandler handler) {
        ((MessageEventHandler2) handler).onEvent(this);
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }
}
