/*
 * Reports how far a transfer has got, as bytes moved so far against the file's size, with the
 * remote and local paths and a direction code; dispatch hands it to the listener's progress method
 * unless the listener is null.
 */
package com.elrorio.inet.listing;

/**
 * Fired while a file is transferred: tells how many bytes of the file have
 * been moved so far.
 */
public class TransferProgressEvent extends FtpEvent
{
    private String remotePath;
    private String localPath;
    /**
     * A plain int passed through unchanged; this class gives its values no meaning.
     */
    private int direction;
    private long bytes;
    private long size;

    public TransferProgressEvent(Object source, String remotePath, String localPath, int direction, long bytes, long size)
    {
        super(source);
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.direction = direction;
        this.bytes = bytes;
        this.size = size;
    }

    public String getRemotePath()
    {
        return this.remotePath;
    }

    public String getLocalPath()
    {
        return this.localPath;
    }

    public int getDirection()
    {
        return this.direction;
    }

    public long getBytes()
    {
        return this.bytes;
    }

    public long getSize()
    {
        return this.size;
    }

    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            listener.progress(this);
        }
    }
}
