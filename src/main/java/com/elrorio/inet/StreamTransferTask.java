/*
 * Runs one data transfer over a Connection on a daemon thread. The direction depends on the start
 * method: startInput copies an input stream to the connection, and startOutput copies from the
 * connection into an output stream. While the thread runs, the session timeout is set to 0, and
 * the old value is saved as a session option and put back in onDone. The task binds itself to the
 * owner session, so a HandleEvent for that session cancels it by closing the connection and both
 * streams. waitUntilDone blocks on a flag that is set last in onDone.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamTransferTask extends AbstractTask implements SessionEventHandler4 {

    /**
     * Session option key under which disableTimeout saves the previous timeout for restoreTimeout.
     */
    private static final String TIMEOUT_OPTION = xorDecode(toXorChars(""));

    private final Session owner;
    private final Connection connection;
    private final Transfer transfer;
    private InputStream input;
    private OutputStream output;
    private TransferListener listener;
    private final Logger logger;
    /**
     * Becomes true only at the very end of onDone; waitUntilDone blocks on it.
     */
    private final BooleanLock done = new BooleanLock(false);

    private static final String[] strings = new String[] {
        /*  0 */ xorDecode(toXorChars("")),
        /*  1 */ xorDecode(toXorChars("")),
        /*  2 */ xorDecode(toXorChars(""))
    };

    public StreamTransferTask(Session connection, Connection conn, Transfer transfer) {
        Assert.notNull(connection);
        this.owner = connection;
        Assert.notNull(conn);
        this.connection = conn;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Binding in the constructor means HandleEvents reach this task from that point on, even
        // before a start method is called.
        this.owner.bind(boundClass == null ? (boundClass = loadClass(strings[1])) : boundClass, this);
        this.logger = Logger.getLogger(strings[2]);
    }

    public void startOutput(OutputStream output, TransferListener listener) {
        // Clearing input makes execute take the receive branch.
        this.input = null;

        Assert.notNull(output);
        this.output = output;

        Assert.notNull(listener);
        this.listener = listener;

        // The session timeout is zeroed before the thread starts, so it does not apply while the
        // transfer runs.
        disableTimeout();

        final Thread thread = new Thread(this);
        // A daemon thread does not keep the JVM alive if the transfer is still running at exit.
        thread.setDaemon(true);

        thread.start();
    }

    public void startInput(InputStream input, TransferListener listener) {
        Assert.notNull(input);
        this.input = input;

        this.output = null;

        Assert.notNull(listener);
        this.listener = listener;

        disableTimeout();

        final Thread thread = new Thread(this);
        thread.setDaemon(true);

        thread.start();
    }

    public boolean isSecure() {
        // Security is judged only by whether the connection is an SSLSocketConnection.
        return connection instanceof SSLSocketConnection;
    }

    public boolean isFinished() {
        return transfer.isFinished();
    }

    public boolean isConnectionClosed() {
        return connection.isClosed();
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    public void cancel() {
        super.cancel();

        // Closes the connection and both streams, then unbinds, so no further HandleEvents reach
        // this task.
        connection.close();

        IOTools.close(input);
        IOTools.close(output);
        owner.unbind(boundClass == null ? (boundClass = loadClass(strings[1])) : boundClass, this);
    }

    /**
     * Blocks until the transfer has ended.
     */
    public void waitUntilDone() {
        done.waitUntilTrue(0);
    }

    public void handle(HandleEvent gotMessageEvent) {
        // Compares sessions by identity, so events from other sessions are ignored.
        if (owner != gotMessageEvent.getConnection()) {
            return;
        }
        cancel();
    }

    protected void execute() throws Exception {
        // input takes priority over output; if neither is set, execute returns without
        // transferring anything.
        if (input != null) {
            transfer.send(input, connection.getOutputStream(), listener);
            return;
        }

        if (output != null) {
            transfer.receive(connection.getInputStream(), output, listener);
            return;
        }
    }

    protected void onError(Throwable e) {
        // A failure is reported to the listener as a completed transfer, with 0 and the error.
        listener.transferCompleted(transfer, 0, e);
    }

    protected void onDone() {
        super.onDone();

        // The saved timeout is restored before any closing happens, whether or not the transfer
        // finished.
        restoreTimeout();

        // The connection is closed and the task unbound only when the transfer reports finished;
        // the streams below are closed either way.
        if (transfer.isFinished()) {
            connection.close();
            owner.unbind(boundClass == null ? (boundClass = loadClass(strings[1])) : boundClass, this);
        }

        IOTools.close(input);
        IOTools.close(output);
        // Set last, so threads blocked in waitUntilDone wake only after cleanup is done.
        done.setValue(true);
    }

    private void disableTimeout() {
        try {
            long timeout = owner.getConnection().getTimeout();
            // With a zero timeout nothing is saved, so restoreTimeout later finds null and changes
            // nothing.
            if (timeout == 0) {
                return;
            }

            // The old value is saved before zeroing so restoreTimeout can put it back; for
            // example, 30000 is stored, then the session is set to 0.
            owner.setOption(TIMEOUT_OPTION, new Long(timeout));
            owner.getConnection().setTimeout(0);

        } catch (Throwable throwable) {
            // Failures are logged only while the session is open; on a closed session they are
            // dropped silently.
            if (!owner.isClosed()) {
                logger.log(Level.WARNING, strings[0], throwable);
            }
        }
    }

    private void restoreTimeout() {
        try {
            Long timeout = (Long) owner.getOption(TIMEOUT_OPTION);
            // The option is removed before the value is checked, so a later run saves a fresh
            // value.
            owner.removeOption(TIMEOUT_OPTION);

            // The null check comes first so auto-unboxing never sees null; a saved 30000 is
            // restored, while null or a value of 0 or less leaves the timeout alone.
            if (timeout == null || timeout <= 0) {
                return;
            }

            owner.getConnection().setTimeout(timeout);

        } catch (Throwable throwable) {
            if (!owner.isClosed()) {
                logger.log(Level.WARNING, strings[0], throwable);
            }
        }
    }

    /**
     * Cache shared by the constructor, cancel and onDone, resolved on first use from strings[1].
     */
    static Class boundClass;
    static Class loadClass(String classText) {
        try {
            return Class.forName(classText);

        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 94.
            chars[0] = (char) (((int) chars[0]) ^ 94);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // XORs each char in place with key entry i % 5, e.g. position 5 uses index 0, value
            // 125.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 125, 65, 108, 69, 94 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
