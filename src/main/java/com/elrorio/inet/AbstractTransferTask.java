/*
 * Base class for client tasks that run over a SecureConnection. Callers set the connection
 * settings, host and destination, and subclasses call checkConfigured before using them. onStart
 * resets the run state and registers three message classes on the destination under codes 51, 52
 * and 53. While the task runs, readResponse gathers text from LocalizedMessage replies until some
 * other message arrives, and checkResponse either accepts that message or turns it into an
 * exception. onError records a failure, and onDone marks the task done only when no failure was
 * recorded.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class AbstractTransferTask extends AbstractTask implements ClientTask {

    protected ConnectionSettings connection;
    protected String host;
    protected SecureConnection destination;
    /**
     * Set by onDone and true only when error is still null at that point; onStart clears it.
     */
    protected boolean done;
    /**
     * Text appended from each LocalizedMessage seen by readResponse; onStart resets it at the
     * start of every run.
     */
    protected String message;
    protected Throwable error;

    // message classes registered for the message types 51, 52 and 53, loaded on first use
    static Class firstMessageClass;
    static Class secondMessageClass;
    static Class thirdMessageClass;

    /**
     * Built once at class load by passing each literal through prepare and then decode;
     * checkResponse, checkConfigured and onStart read it by index.
     */
    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    protected AbstractTransferTask() {
    }

    /**
     * Copies only the three configuration references; done, message and error keep their field
     * defaults, so the copy starts as a task that has not run.
     */
    protected AbstractTransferTask(AbstractTransferTask copy) {
        connection = copy.connection;
        host = copy.host;
        destination = copy.destination;
    }

    public ConnectionSettings getConnection() {
        return connection;
    }

    public void setConnection(ConnectionSettings connection) {
        this.connection = connection;
    }

    public String getHost() {
        return host;
    }

    @Override
    public SecureConnection getDestination() {
        return destination;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public void setDestination(SecureConnection destination) {
        Assert.notNull(destination);
        this.destination = destination;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public boolean isConfigured() {
        // All three references must be non-null. setHost and setDestination check their arguments,
        // but setConnection accepts null, which keeps this false.
        return connection != null && host != null && destination != null;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public Throwable getError() {
        return error;
    }

    public abstract Object clone();

    protected void checkConfigured() {
        // Fails with STRINGS[1] as the message unless all three configuration fields are set.
        Assert.isValidState(isConfigured(), STRINGS[1]);
    }

    protected void onStart() {
        super.onStart();
        done = false;
        message = "";
        // Each class is loaded once and cached in its static field for all instances. destination
        // must already be set, or this step throws NullPointerException.
        destination.registerMessage(51, firstMessageClass == null ? (firstMessageClass = loadClass(STRINGS[4])) : firstMessageClass);
        destination.registerMessage(52, secondMessageClass == null ? (secondMessageClass = loadClass(STRINGS[3])) : secondMessageClass);
        destination.registerMessage(53, thirdMessageClass == null ? (thirdMessageClass = loadClass(STRINGS[2])) : thirdMessageClass);
        error = null;
    }

    protected void onDone() {
        super.onDone();
        // A run counts as done only if onError was not called after onStart cleared error.
        done = error == null;
    }

    protected void onError(Throwable t) {
        error = t;
    }

    protected AbstractMessage readResponse() throws IOException {
        AbstractMessage message;

        // Null results are read past and LocalizedMessage text is appended, so the loop blocks
        // until a message of any other type arrives, which it returns.
        do {
            message = destination.receive();

            if (message instanceof LocalizedMessage) {
                // Writes to the field, not to the local variable of the same name.
                this.message += ((LocalizedMessage) message).getMessage();
            }

        } while (message == null || message instanceof LocalizedMessage);
        return message;
    }

    protected void checkResponse(AbstractMessage response) throws ProtocolException {
        if (response instanceof OkMessage) {
            return;
        } else if (response instanceof AuthenticationListResponse) {
            AuthenticationListResponse listResponse = (AuthenticationListResponse) response;
            throw new AuthenticationResult(listResponse);
        } else {
            // Any other response, including null, fails with its string form appended to
            // STRINGS[0].
            throw new ProtocolException(STRINGS[0] + response);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the original as
     * its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // string table decoding
    private static char[] prepare(String s) {
        // Only input of exactly one character is XORed here. Longer or empty input passes to
        // decode unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys, chosen by its index modulo 5. The result is
     * interned, so equal strings share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
