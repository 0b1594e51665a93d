package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TransferCommand extends Command {

    private final String argument;
    private final String value;
    static Class cachedClass;

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
    };

    // ------------- constructors -------------

    public TransferCommand(final Session session, final String value,
            final String argument) {
        super(session);
        Assert.notNull(argument);
        this.argument = argument;
        Assert.notNull(value);
        this.value = value;
    }

    public TransferCommand(final Session session, final String value) {
        this(session, value, ""); //$NON-NLS-1$
    }

    // ------------- accessor methods -------------

    public String getArgument() {
        return argument;
    }

    public String getValue() {
        return value;
    }

    // ------------- public methods -------------

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[0]).append(argument)
                .append(strings[1]).append(value).toString();
    }

    protected void accept(final EventHandler handler) {
        ((ResponseEventHandler2) handler).handle10(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'X');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? '\u0003' : i % 5 == 1 ? 'D' :
                                i % 5 == 2 ? '8' : i % 5 == 3 ? '.' : 'X'));
        }

        return new String(arr).intern();
    }

    static Class classRef;
}
