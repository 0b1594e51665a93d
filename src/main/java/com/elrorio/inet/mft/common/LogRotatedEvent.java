/*
 * Notifies LogRotatedListener handlers, through the inherited fire, that one audit log file was
 * closed and another begun, carrying both paths.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An audit log file was closed and a new one begun.
 */
public class LogRotatedEvent extends AbstractDomainEvent {

    /**
     * Path of the file just closed; neither path is checked, so either may be null.
     */
    private final String oldPath;
    private final String newPath;

    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    /**
     * Handlers must implement LogRotatedListener, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((LogRotatedListener) handler).onLogRotated(this);
    }
}
