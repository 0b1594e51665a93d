/*
 * Carries one reply line from the server to an FtpListener; dispatch calls responseReceived on the
 * listener and skips a null listener without failing.
 */
package com.elrorio.inet.listing;

/**
 * Fired when a reply was read from the server.
 */
public class ResponseEvent extends FtpEvent
{
    private String response;

    public ResponseEvent(Object source, String response)
    {
        super(source);
        this.response = response;
    }

    public String getResponse()
    {
        return this.response;
    }

    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            listener.responseReceived(this);
        }
    }
}
