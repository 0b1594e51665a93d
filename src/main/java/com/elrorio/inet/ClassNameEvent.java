package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command that chooses the language of the server's replies by its tag, or asks for the current one
 * with an empty tag.
 */
public class ClassNameEvent extends Command {

    private final String className;

    public ClassNameEvent(Session session, String className) {
        super(session);
        // An empty tag is allowed and asks for the current language; only null is rejected.
        Assert.notNull(className);
        this.className = className;
    }

    /**
     * Returns the language tag.
     */
    public String getClassName() {
        return className;
    }

    public String getName() {
        // Reports the command word, not the class name as other events do.
        return "LANG";
    }

    public String getParametersString() {
        return className;
    }

    /**
     * The handler must be a ClassNameEventListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ClassNameEventListener) handler).handleEvent(this);
    }
}
