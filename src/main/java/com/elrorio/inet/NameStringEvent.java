package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents an event carrying a string.
 */
public final class NameStringEvent extends Command {

    private static final char[] ENCODED_MASKS = { 108, 125, 9, 91, 98 };

    private final String name;

    private static final String[] ENCODED_STRINGS;

    static {
        ENCODED_STRINGS = new String[] {
            decode(toXorChars("")),
            decode(toXorChars(""))
        };
    }
    
    /**
     * Constructs <code>NameStringEvent</code> object with the specified name.
     *
     * @param context an handler context.
     * @param name            string value.
     */
    public NameStringEvent(final Session context, final String name) {
        super(context);
        Assert.isValidString(name);
        this.name = name;
    }

    /**
     * Get the value for this event.
     *
     * @return name string.
     */
    public String getValue() {
        return name;
    }
    
    public String getName() {
        return ENCODED_STRINGS[0];
    }

    @Override
    public String getParametersString() {
        return ENCODED_STRINGS[1] + name;
    }

    protected void accept(final EventHandler handler) {
        ((NameStringEventHandler) handler).handleEvent(this);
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
