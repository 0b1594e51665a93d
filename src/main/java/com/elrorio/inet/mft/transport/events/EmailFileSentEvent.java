/*
 * Records one e-mail sending of a file. The shared file-system fields go to
 * AbstractFileSystemEvent, while the recipient and the byte count are kept only here. A handler
 * receives the event through accept, which casts to the nested Handler interface.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A user sent a file by e-mail to a recipient.
 */
public class EmailFileSentEvent extends AbstractFileSystemEvent {

    private final String recipient;
    private final long bytes;

    /**
     * The recipient parameter sits between username and name, but it is not passed to super; only
     * this class holds it.
     */
    public EmailFileSentEvent(EventContext context, String serverIP, int serverPort, String clientIP, int clientPort,
              String username, String recipient, String name, String path, String localPath, long bytes,
              boolean success) {
        super(context, serverIP, serverPort, clientIP, clientPort, username, name, path, localPath, success);
        this.recipient = recipient;
        this.bytes = bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    public long getBytes() {
        return bytes;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Handles {@link EmailFileSentEvent}s.
     */
    public interface Handler extends EventHandler {
        void handle(EmailFileSentEvent event);
    }
}
