/*
 * Event for a listed remote directory, carrying the listing as a non-null Enumeration; dispatch
 * hands it to the listener's dirListing.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

/**
 * A remote directory was listed.
 */
public class ListEvent extends ProgressEvent {

    private final java.util.Enumeration entries;

    public ListEvent(SftpClient connection, java.util.Enumeration entries) {
        super(connection);
        Assert.notNull(entries);
        this.entries = entries;
    }

    /**
     * Every caller gets this same Enumeration, which has no reset, so once one reader walks it,
     * later readers see no elements.
     */
    public java.util.Enumeration getEntries() {
        return entries;
    }

    /**
     * Host name of the connection.
     */
    public String getHost() {
        return getConnection().getHost();
    }

    public void dispatch(ProgressListener listener) {
        listener.dirListing(this);
    }
}
