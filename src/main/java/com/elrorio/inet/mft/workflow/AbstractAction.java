/*
 * Base for workflow actions run as tasks: it holds the domain, the error from the last run and a
 * result message, and reports each finished run as an ActionExecutedEvent. onStart clears the
 * previous error, onError stores the thrown error, and onDone judges success only by whether an
 * error was stored. So a cancel with no error still counts as a success here. Subclasses supply a
 * description and their configurable properties, and logAction turns the completion event off for
 * one instance.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.task.AbstractTask;

public abstract class AbstractAction extends AbstractTask {

    protected Domain domain;
    /**
     * Starts empty and is overwritten only in onDone on failure, so after a successful run it
     * keeps whatever a subclass set.
     */
    protected String resultMessage = "";
    protected Throwable error;
    protected boolean logAction = true;
    public static boolean loggingEnabled;

    private static final String cancelMessage = decode(prepare(""));

    protected static final PropertyDescriptor LOG_ACTION_DESCRIPTOR =
            new PropertyDescriptor(decode(prepare("")), false, new BooleanField(true));

    protected AbstractAction() {
    }

    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Throwable getError() {
        return error;
    }

    public abstract String getDescription();

    public abstract PropertyDescriptor[] getPropertyDescriptors();

    public boolean getLogAction() {
        return logAction;
    }

    public void setLogAction(boolean logAction) {
        this.logAction = logAction;
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    protected void onStart() {
        // Clears the error so an action that is run again does not report the previous run's
        // failure.
        error = null;
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    protected void onDone() {
        super.onDone();
        // Success depends on error alone; isCanceled only chooses the message when an error is
        // also present.
        boolean succeeded = error == null;
        if (!succeeded) resultMessage = createResultMessage();
        // Fires after super.onDone and after resultMessage is final, so listeners get the failure
        // text.
        if (logAction) new ActionExecutedEvent(domain, getClass(), resultMessage, succeeded).fire();
    }

    private String createResultMessage() {
        if (isCanceled()) return cancelMessage;
        // If the error has no message, such as a bare NullPointerException, this falls back to
        // toString, which includes the exception's class name.
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        // Only a one-character input has its character XORed with a fixed value before decode;
        // longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            // Cycles through five XOR keys by position, so index 5 uses the same key as index 0,
            // and then interns the result.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
