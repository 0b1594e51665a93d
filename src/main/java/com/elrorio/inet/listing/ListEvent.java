/*
 * Carries the entries of a listed directory to an FtpListener: dispatch passes the event to the
 * listener's listing method and does nothing when the listener is null.
 */
package com.elrorio.inet.listing;

import java.util.Enumeration;

/**
 * Fired when a directory was listed; holds the listed entries.
 */
public class ListEvent extends FtpEvent
{
    private Enumeration entries;

    public ListEvent(Object source, Enumeration entries)
    {
        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries()
    {
        return this.entries;
    }

    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            listener.listing(this);
        }
    }
}
