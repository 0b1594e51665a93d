/*
 * Sends a command through the client's sendLine; to receive, it calls the client's close and then
 * returns getResponse2, in that order.
 */
package com.elrorio.inet.listing;

/**
 * Gives commands the control connection of an {@link FtpClient2}.
 */
public class ReplyListener implements CommandChannel {

    private final FtpClient2 client;

    public ReplyListener(FtpClient2 client) {
        this.client = client;
    }

    public void send(String command) throws FtpClientException {
        client.sendLine(command);
    }

    public String receive() throws FtpClientException {
        client.close();
        return client.getResponse2();
    }
}
