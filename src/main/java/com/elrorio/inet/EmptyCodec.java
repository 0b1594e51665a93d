/*
 * Reads and writes a command that has no parameters, only its name token. writeCommand first
 * checks that the command's exact class equals getCommandClass(), then writes the name.
 * readCommand reads one token and builds a SimpleNamedEvent if the token matches the name,
 * ignoring case, and returns null if it does not. isListed always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCodec implements Codec2 {

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
    };

    // ------------- public methods -------------

    public String getCommandName() {
        return strings[0];
    }

    public Class getCommandClass() {
        // The loaded class is stored in SimpleNamedEvent's static field on the first call and
        // reused after that. Nothing synchronizes this, so two threads that both make the first
        // call may each load it.
        return SimpleNamedEvent.cachedClass == null ? (SimpleNamedEvent.cachedClass = SimpleNamedEvent
                .loadClass(strings[1]))
                : SimpleNamedEvent.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(final Command command, final OutputStream out)
            throws IOException {

        // This compares classes for equality, so an instance of a subclass fails the check.
        // strings[4] is the message handed to Assert.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[4]);
        // Uses the same strings[2] argument as readCommand, so the reading side and the writing
        // side must be changed together.
        MessageIO.writeToken(getCommandName(), strings[2], false, false, out);
    }

    public Command readCommand(final Session session, final InputStream in)
            throws IOException {

        // The token has already been consumed from the stream before the comparison, even when
        // null is returned.
        if (!MessageIO.readToken(in, false, strings[2]).equalsIgnoreCase(getCommandName())) {
            return null;
        }

        return new SimpleNamedEvent(session);
    }

    // ------------- private methods -------------
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ '\u0013');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            // The key cycles through five characters by i % 5, and the result is interned.
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? 'o' : i % 5 == 1 ? '>' :
                                i % 5 == 2 ? '\f' : i % 5 == 3 ? 'D' : '\u0013'));
        }

        return new String(arr).intern();
    }
}
