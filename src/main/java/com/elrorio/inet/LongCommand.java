/*
 * Models a Message3 that carries one long value. getParametersString shows the id and the value,
 * and accept passes the message to a LongCommandListener.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongCommand extends Message3 {

    private final long value;

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
    };

    // ------------- constructors -------------

    public LongCommand(final Session session, final long value) {
        super(session);
        this.value = value;
    }

    // ------------- accessor methods -------------

    public long getValue() {
        return value;
    }

    // ------------- public methods -------------

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // The order is strings[0], the id, strings[1], then the value in decimal.
        return new StringBuffer().append(strings[0]).append(id)
                .append(strings[1]).append(value).toString();
    }

    /**
     * A handler that is not a LongCommandListener causes a ClassCastException here.
     */
    protected void accept(final EventHandler handler) {
        ((LongCommandListener) handler).onLongCommand(this);
    }
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            // Only single-character input is changed, by an XOR with ';'.
            arr[0] = (char) (arr[0] ^ ';');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            // The key repeats every five characters, and the result is interned.
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? '5' : i % 5 == 1 ? '&' :
                                i % 5 == 2 ? 'O' : i % 5 == 3 ? '9' : ';'));
        }

        return new String(arr).intern();
    }
}
