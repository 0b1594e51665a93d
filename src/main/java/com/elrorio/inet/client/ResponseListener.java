/*
 * Receives a protocol client's events through six callbacks: a command sent, connection,
 * disconnection, retrieval progress, a retrieved message and a received line.
 */
package com.elrorio.inet.client;

import java.util.EventListener;

/**
 * Listener of the events of a {@link ProtocolClient}.
 */
public interface ResponseListener extends EventListener {

    public void commandSent(CommandSentEvent event);

    public void connected(ConnectedEvent event);

    public void disconnected(DisconnectedEvent event);

    public void progress(ProgressEvent event);

    public void responseReceived(ResponseEvent event);

    public void lineReceived(LineEvent event);
}
