/*
 * Sets up a connection by filling an ExecutableChain and handing both execution and status queries
 * to it. Each onStart rebuilds the chain. It adds a key-exchange step when the connection has a
 * key pair, and an auth command followed by a prompt responder holding the password when it has a
 * password. execute then runs the chain. Settings are passed straight through to the chain, while
 * an error recorded by onError takes precedence over the chain's own error.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.util.task.AbstractTask;

public class DelegatingTask extends AbstractTask implements ClientTask {

    private final ExecutableChain delegate;
    protected Throwable failure;
    /**
     * Prompt key under which onStart registers the connection password as an answer.
     */
    private final static String answerKey = decode(toObfuscatedChars(""));

    public DelegatingTask() {
        this.delegate = new ExecutableChain();
    }

    /**
     * The copy gets its own chain built from the source's chain; clone relies on this.
     */
    public DelegatingTask(DelegatingTask source) {
        this.delegate = new ExecutableChain(source.delegate);
    }

    public ConnectionSettings getConnection() {
        return delegate.getConnection();
    }

    public void setConnection(ConnectionSettings config) {
        delegate.setConnection(config);
    }

    public String getHost() {
        return delegate.getHost();
    }

    public void setHost(String headerValue) {
        delegate.setHost(headerValue);
    }

    public SecureConnection getDestination() {
        return delegate.getDestination();
    }

    public void setDestination(SecureConnection options) {
        delegate.setDestination(options);
    }

    public boolean isPaused() {
        // True while the chain has neither finished nor recorded an error.
        return !delegate.isDone() && delegate.getError() == null;
    }

    public boolean isStopped() {
        return delegate.isCanceled();
    }

    public String getMessage() {
        return delegate.getMessage();
    }

    public long getTimeout() {
        return delegate.getDelay();
    }

    public void setTimeout(long timeout) {
        delegate.setDelay(timeout);
    }

    /**
     * Copies through the copy constructor instead of Object.clone.
     */
    public Object clone() {
        return new DelegatingTask(this);
    }

    public boolean isDone() {
        return delegate.isDone();
    }

    public void cancel() {
        delegate.cancel();
    }

    public Throwable getError() {
        // failure is set only through onError, and when present it is returned in place of the
        // chain's error.
        return failure != null ? failure : delegate.getError();
    }

    protected void onStart() {
        // Clearing first means that repeated starts do not stack duplicate steps.
        delegate.clearTasks();
        // getConnection must not return null here, or this dereference throws
        // NullPointerException.
        if (getConnection().getKeyPair() != null) {
            delegate.addTask(new KeyExchangeTask());
        }
        if (getConnection().getPassword() != null) {
            // The auth command goes in before the responder that carries the password answer.
            delegate.addTask(new AuthCommand());
            PromptResponder authHeaderExecutable = new PromptResponder();
            authHeaderExecutable.addAnswer(DelegatingTask.answerKey, getConnection().getPassword());
            delegate.addTask(authHeaderExecutable);
        }
    }

    protected void onError(Throwable throwable) {
        this.failure = throwable;
    }

    protected void execute() {
        // Runs synchronously on the caller's thread through the chain's own run.
        delegate.run();
    }

    private static char[] toObfuscatedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x23);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String decode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x43);
                        break;
                case 1: o = (char) (o ^ 0x54);
                        break;
                case 2: o = (char) (o ^ 0x1e);
                        break;
                case 3: o = (char) (o ^ 0x74);
                        break;
                default: o = (char) (o ^ 0x23);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
