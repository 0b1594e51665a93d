package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Command that sets the restart offset of the next transfer.
 */
public class StatusEvent extends Command {

    private final long value;

    public StatusEvent(Session session, long value) {
        super(session);
        // The offset is stored unchecked, so a negative value is accepted.
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        // Decimal form of the offset; for example, 1024 gives "1024".
        return "" + value;
    }

    static Class eventClass;

    /**
     * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error with the ClassNotFoundException kept as the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * The handler must be a StatusListener; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatusListener)handler).onStatus(this);
    }
}
