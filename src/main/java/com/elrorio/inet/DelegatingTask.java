package com.elrorio.inet;

import com.elrorio.inet.io.TaskConfig;
import com.elrorio.util.task.AbstractTask;

public class DelegatingTask extends AbstractTask implements ClientTask {

    private final ExecutableChain delegate;
    protected Throwable failure;
    private final static String answerKey = decode(toObfuscatedChars(""));

    public DelegatingTask() {
        this.delegate = new ExecutableChain();
    }

    public DelegatingTask(DelegatingTask source) {
        this.delegate = new ExecutableChain(source.delegate);
    }

    public TaskConfig getConfig() {
        return delegate.getConfig();
    }

    public void setConfig(TaskConfig config) {
        delegate.setConfig(config);
    }

    public String getHeaderValue() {
        return delegate.getHeaderValue();
    }

    public void setHeaderValue(String headerValue) {
        delegate.setHeaderValue(headerValue);
    }

    public SecureConnection getOptions() {
        return delegate.getOptions();
    }

    public void setOptions(SecureConnection options) {
        delegate.setOptions(options);
    }

    public boolean isPaused() {
        return delegate.isPaused();
    }

    public boolean isStopped() {
        return delegate.isStopped();
    }

    public String getStatus() {
        return delegate.getStatus();
    }

    public long getTimeout() {
        return delegate.getTimeout();
    }

    public void setTimeout(long timeout) {
        delegate.setTimeout(timeout);
    }

    public Object clone() {
        return new DelegatingTask(this);
    }

    public boolean isDone() {
        return delegate.isDone();
    }

    public void cancel() {
        delegate.cancel();
    }

    public Throwable getFailure() {
        return failure != null ? failure : delegate.getFailure();
    }

    protected void onStart() {
        delegate.reset();
        if (getConfig().getKeyExchangeSettings() != null) {
            delegate.add(new KeyExchangeTask());
        }
        if (getConfig().getAnswer() != null) {
            delegate.add(new AuthCommand());
            PromptResponder authHeaderExecutable = new PromptResponder();
            authHeaderExecutable.addAnswer(DelegatingTask.answerKey, getConfig().getAnswer());
            delegate.add(authHeaderExecutable);
        }
    }

    protected void onError(Throwable throwable) {
        this.failure = throwable;
    }

    protected void execute() {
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
