package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command carrying one string parameter, such as the password of a login.
 */
public class StringParamEvent extends Command {

    static Class boundClass;

    private final String value;

    public StringParamEvent(Session session, String value) {
        super(session);
        // Null is refused, but an empty value is accepted.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return "PASS";
    }

    /**
     * Shows the parameter hidden: it may be a password.
     */
    public String getParametersString() {
        return "******";
    }

    /**
     * The handler must be a FileEventHandler4; any other type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FileEventHandler4) handler).handleStringParamEvent(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error with the ClassNotFoundException kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
