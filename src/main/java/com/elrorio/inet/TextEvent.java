package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command naming the new path of the file named before (rename to).
 */
public class TextEvent extends Command {

    private final String text;

    public TextEvent(Session session, String text) {
        super(session);
        // Null is refused, but an empty path is accepted.
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        // Returns the class name, not a protocol command word.
        return getClass().getName();
    }

    public String getParametersString() {
        return text;
    }

    static Class classCache;

    /**
     * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error with the ClassNotFoundException kept as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The handler must be a TransferEventHandler6; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferEventHandler6)handler).onTransfer(this);
    }
}
