/*
 * Adapts an FtpConnection to CommandChannel. send writes a command on the control connection, and
 * receive waits for the next reply and returns it as text.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.CommandChannel;
import com.elrorio.inet.listing.FtpClientException;

/**
 * Gives listing commands the control connection of an {@link FtpConnection}.
 */
class ServiceEditor implements CommandChannel {
    private final FtpConnection connection;

    public ServiceEditor(FtpConnection connection) {
        this.connection = connection;
    }

    public void send(String command) throws FtpClientException {
        connection.sendCommand(command);
    }

    public String receive() throws FtpClientException {
        return connection.readReply().toString();
    }
}
