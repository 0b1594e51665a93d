package com.elrorio.inet.listing;

/**
 * Fired when the connection to a host could not be made or was lost.
 */
public class ConnectFailedEvent extends FtpEvent
{
    private String host;

    public ConnectFailedEvent(Object source, String host)
    {
        super(source);
        this.host = host;
    }

    public String getHost()
    {
        return this.host;
    }

    /**
     * Connection failures and lost connections both go to connectionLost. A null listener is
     * skipped.
     */
    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            listener.connectionLost(this);
        }
    }
}
