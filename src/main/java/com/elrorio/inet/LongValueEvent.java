package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * This class represents the event carrying a <code>long</code> value.
 */
public final class LongValueEvent extends Message3 {

    private static final char[] ENCODED_MASKS = { 83, 1, 29, 22, 115 };

    private final long value;

    private static final String[] ENCODED_STRINGS;

    static {
        ENCODED_STRINGS = new String[] { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")) };
    }
    
    /**
     * Constructs the <code>LongValueEvent</code> object.
     *
     * @param context an handler context.
     * @param value           value for this event.
     */
    public LongValueEvent(final Session context, final long value) {
        super(context);
        this.value = value;
    }

    /**
     * Get the value for this event.
     *
     * @return event value.
     */
    public long getValue() {
        return value;
    }
    
    public String getName() {
        return ENCODED_STRINGS[0];
    }
    
    public String getParametersString() {
        return ENCODED_STRINGS[1] + id + ENCODED_STRINGS[2] + value;
    }
    
    protected void accept(final EventHandler handler) {
        ((MessageListener) handler).onEvent(this);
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
