package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Secure shell transport packet with a debugging message, which a receiver may show or ignore.
 */
public class NoopEvent extends Message3 {

    private final boolean alwaysDisplay;
    private final byte[] message;
    private final byte[] language;

    public NoopEvent(Session session, boolean alwaysDisplay, byte[] message, byte[] language) {
        super(session);
        // Null is refused for both arrays, so getters never return null.
        Assert.notNull(message);
        Assert.notNull(language);
        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.language = language;
    }

    /**
     * Tells whether the sender asks that the message be shown.
     */
    public boolean isAlwaysDisplay() {
        return alwaysDisplay;
    }

    public byte[] getMessage() {
        return message;
    }

    public byte[] getLanguage() {
        return language;
    }

    public String getName() {
        return "DEBUG";
    }

    public String getParametersString() {
        // The message is shown in full, not cut to MAX_DISPLAY_LENGTH, and is decoded with the
        // platform's default charset.
        return "id=" + id + " display=" + alwaysDisplay + " message=" + new String(message);
    }

    /**
     * Only a ShutdownEventHandler may be bound for this packet; any other handler fails with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ShutdownEventHandler) handler).handleNoop(this);
    }
}
