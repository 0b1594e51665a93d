/*
 * Command event that carries a target path for a session and is passed to handlers as a directory
 * change through TaskEventHandler2; it also holds a static class-loading helper.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command that changes the working directory of the session.
 */
public class ChangeDirectoryEvent extends Command {

    private final String path;

    public ChangeDirectoryEvent(Session session, String path) {
        super(session);
        // The path is required, so handlers can rely on getPath never returning null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return path;
    }

    static Class cachedClass;

    /**
     * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause and returns Throwable, hence
            // the cast back to NoClassDefFoundError.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    protected void accept(EventHandler handler) {
        ((TaskEventHandler2)handler).handleChangeDirectory(this);
    }
}
