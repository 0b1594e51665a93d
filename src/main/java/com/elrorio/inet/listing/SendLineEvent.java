package com.elrorio.inet.listing;

/**
 * Fired when a command line was sent to the server.
 */
public class SendLineEvent extends FtpEvent
{
    private String command;

    public SendLineEvent(Object source, String command)
    {
        super(source);
        this.command = command;
    }

    public String getCommand()
    {
        return this.command;
    }

    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            // Only commandSent is called. A null listener leaves the event unreported.
            listener.commandSent(this);
        }
    }
}
