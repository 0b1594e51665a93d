package com.elrorio.inet.listing;

/**
 * A command that an FTP client sends through a {@link CommandChannel} and
 * whose reply it reads.
 */
public abstract class FtpCommand {

    private String response;

    public abstract void fetch(CommandChannel cc) throws FtpClientException;

    /**
     * @return the last reply read for this command, or <code>null</code>
     */
    public String getResponse() {
        return response;
    }

    /** Forgets the reply of an earlier run. */
    protected void prepare() {
        response = null;
    }

    /**
     * Keeps the reply and fails when the server refused the command (a
     * reply code of the 4xx or 5xx classes, or no reply at all).
     */
    protected void handleResponse(String reply) throws FtpClientException {
        // The reply is stored before the check, so getResponse also returns a refused reply.
        response = reply;
        // Only the first digit is checked: 1xx, 2xx and 3xx replies pass. A null or empty reply
        // fails.
        if (reply == null || reply.length() == 0 || reply.charAt(0) == '4' || reply.charAt(0) == '5')
            throw new FtpClientException(reply);
    }
}
