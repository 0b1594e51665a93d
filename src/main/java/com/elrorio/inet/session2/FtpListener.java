package com.elrorio.inet.session2;

import java.util.EventListener;

/**
 * Receives the events of a mail retrieval session: connection, commands sent,
 * replies read, retrieval progress and messages received.
 */
public interface FtpListener extends EventListener {

    public void commandSent(CommandEvent event);

    public void connected(ConnectEvent event);

    public void disconnected(DisconnectEvent event);

    /**
     * Carries the message number and its bytes retrieved so far out of the total.
     */
    public void progress(ProgressEvent event);

    public void fileReceived(FileEvent event);

    public void replyReceived(ReplyEvent event);
}
