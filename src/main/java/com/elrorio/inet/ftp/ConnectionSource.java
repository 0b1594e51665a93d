package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;

import java.net.Socket;

/**
 * Opens the data connection of an FTP transfer: it sends the transfer
 * command and returns the socket the data flows through, either made to the
 * server (passive mode) or accepted from it (active mode).
 */
interface ConnectionSource {

    /**
     * Sends transferCommand itself as part of opening, so callers must not send it again.
     */
    public Socket acceptConnection(String transferCommand) throws FtpClientException;

    public void closeServer();
}
