package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class represents an event carrying an upper-case name value.
 */
public final class UpperNameEvent extends Command {

    private static final char[] ENCODED_MASKS = { 22, 97, 115, 70, 7 };

    private static final String[] ENCODED_STRINGS;
    
    private final String upperName;

    static {
        ENCODED_STRINGS = new String[] { decode(toXorChars("")), decode(toXorChars("")) };
    }
    
    /**
     * Constructs <code>UpperNameEvent</code> object with the context and specified name. <code>name</code> can't be null.
     *
     * @param context an handler context.
     * @param name            name.
     * @throws NullPointerException              if the <code>name</code> argument is null.
     */
    public UpperNameEvent(final Session context, final String name) {
        super(context);
        Assert.notNull(name);
        this.upperName = name.toUpperCase();
    }

    /**
     * Gets upper-case name for this event.
     *
     * @return upper-case name.
     */
    public String getUpperCaseValue() {
        return upperName;
    }
    
    public String getName() {
        return ENCODED_STRINGS[0];
    }
    
    public String getParametersString() {
        return ENCODED_STRINGS[1] + upperName;
    }
    
    protected void accept(final EventHandler handler) {
        ((TransferHandler) handler).onFileEvent(this);
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    static Class loaderClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
