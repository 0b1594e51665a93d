/*
 * Domain event that asks LogEventListener handlers for a piece of text, carrying a non-negative
 * limit for them to read through getLimit. A handler answers with setText, which stores a non-null
 * string and marks the event handled, and dispatch then requires that some handler did so. The
 * limit is only stored here; nothing in this class checks the text against it.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class TextEvent extends DomainEvent {

    private final int limit;
    private String text;

    public TextEvent(Domain domain, int limit) {
        super(domain);
        // Zero is accepted, only negative limits fail.
        Assert.greaterOrEqual(limit, 0L, boundsMessage);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public String getText() {
        return text;
    }

    /**
     * A null text fails the assertion before anything is stored, so a handled event never holds
     * null from this path.
     */
    public void setText(String text) {
        Assert.notNull(text);
        this.text = text;
        setHandled();
    }

    /**
     * Runs every handler, then checks the handled flag, which is declared to throw
     * HandleException; returns this so getText can be chained.
     */
    public TextEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every registered handler must be a LogEventListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((LogEventListener)eventHandler).onEvent(this);
    }

    private static final String boundsMessage;
    static {
        boundsMessage = decodeString(unpackChars(""));

    }

    private static char[] unpackChars(String param) {
        char[] buffer = param.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x49;
        return buffer;
    }

    private static String decodeString(char[] param) {
        for (int i = 0, len = param.length; i < len; i++) {
            char value;
            switch (i % 0x5) {
                case 0x0:
                    value = 0x65;
                    break;
                case 0x1:
                    value = 0x5d;
                    break;
                case 0x2:
                    value = 0x39;
                    break;
                case 0x3:
                    value = 0x5e;
                    break;
                default:
                    value = 0x49;
            }
            param[i] ^= value;
        }
        return new String(param).intern();
    }

}
