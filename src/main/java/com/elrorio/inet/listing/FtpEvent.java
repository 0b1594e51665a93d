package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * Base of the events an FTP client sends to its {@link FtpListener}s. Each
 * event calls the listener method that handles its kind.
 */
public abstract class FtpEvent extends EventObject
{
    protected FtpEvent(Object source)
    {
        super(source);
    }

    /**
     * Subclasses call the one listener method for their kind. The shown subclasses ignore a null
     * listener.
     */
    public abstract void dispatch(FtpListener listener);
}
