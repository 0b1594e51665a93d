package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Command without arguments that the data connection handler answers by opening a passive data port.
 */
public class SimpleEvent2 extends Command {


    public SimpleEvent2(Session session) {
        super(session);
    }

    public String getName() {
        // Returns the class name, not a protocol command word.
        return getClass().getName();
    }

    public String getParametersString() {
        return "";
    }

    static Class boundClass;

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
     * The handler must be a RequestEventHandler2; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RequestEventHandler2)handler).handleSimpleEvent(this);
    }
}
