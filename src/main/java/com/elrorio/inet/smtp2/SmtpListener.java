package com.elrorio.inet.smtp2;

import java.util.EventListener;

/**
 * Receives the events of an SMTP session: connection, commands sent,
 * responses received and disconnection.
 */
public interface SmtpListener extends EventListener {

    public void commandSent(SmtpCommandEvent evt);

    public void connected(SmtpConnectEvent evt);

    public void disconnected(SmtpDisconnectEvent evt);

    /**
     * Told of each response read from the server; the text is in the event.
     */
    public void responseReceived(SmtpResponseEvent evt);
}
