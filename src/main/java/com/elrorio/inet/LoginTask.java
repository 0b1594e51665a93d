/*
 * Runs a login step over a SecureConnection. onStart registers two message classes under codes 5
 * and 6; the classes are loaded by name and cached in static fields. execute sends a
 * ServiceNameMessage2 built from the user, then expects a ServiceNameMessage as the next message
 * received. onError stores the failure, which succeeded and getError then report. setUser and
 * setConnection must be called before the task starts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class LoginTask extends AbstractTask {

    private String user;
    private SecureConnection connection;
    private Throwable error;

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
    };

    // ------------- public methods -------------

    public String getUser() {
        return user;
    }

    public void setUser(final String user) {
        Assert.isValidString(user);
        this.user = user;
    }

    public SecureConnection getConnection() {
        return connection;
    }

    public void setConnection(final SecureConnection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public boolean isConfigured() {
        // onStart and execute use connection and user without checking them, so this should be
        // true before the task runs.
        return user != null && connection != null;
    }

    public boolean succeeded() {
        // This also returns true before any run, because only onError sets error.
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    // ------------- protected methods -------------

    protected void onStart() {
        super.onStart();
        // Registers both codes in onStart, before execute sends, so they are in place when receive
        // runs. classRef1 comes from strings[1] and classRef2 from strings[0].
        connection.registerMessage(5, classRef1 == null ? (classRef1 = loadClass(strings[1]))
                : classRef1);
        connection.registerMessage(6, classRef2 == null ? (classRef2 = loadClass(strings[0]))
                : classRef2);
    }

    protected void execute() throws Exception {

        ServiceNameMessage2 serviceNameRequest = new ServiceNameMessage2(
                user);
        connection.send(serviceNameRequest);

        // Any reply of a different type ends execute with an IOException whose message is
        // strings[2].
        if (!(connection.receive() instanceof ServiceNameMessage)) {
            throw new IOException(strings[2]);
        }
    }

    protected void onError(Throwable e) {
        // Keeps only the most recent error.
        this.error = e;
    }

    // ------------- private methods -------------
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'K');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? '%' : i % 5 == 1 ? '~' :
                                i % 5 == 2 ? 'E' : i % 5 == 3 ? '\u001a' : 'K'));
        }

        return new String(arr).intern();
    }
    /**
     * Static caches shared by every LoginTask, filled the first time onStart runs.
     */
    static Class classRef2;
    static Class classRef1;

    static Class loadClass(String s) {
        try {
            // A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as
            // its cause, so callers need not handle a checked exception.
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
