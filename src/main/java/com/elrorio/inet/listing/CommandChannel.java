package com.elrorio.inet.listing;

/**
 * The control connection as a command needs it: send a command line, then
 * read the server's reply.
 */
public interface CommandChannel {

    /**
     * Sends one command line. Its reply is read separately with receive.
     */
    public void send(String command) throws FtpClientException;

    public String receive() throws FtpClientException;
}
