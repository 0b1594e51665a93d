package com.elrorio.inet.ftp;

import javax.net.ssl.SSLSession;

/**
 * Takes part in setting up a secure FTP session: it is given the SSL session
 * of the control connection and asked whether the session may go on, e.g. to
 * let a user accept the server's certificate.
 */
public interface SessionHandler {

    /**
     * @return <code>true</code> once an SSL session has been given
     */
    public boolean hasSession();

    /**
     * Once called, hasSession returns true.
     */
    public void setSession(SSLSession session);

    /**
     * @return <code>true</code> to go on with the session
     */
    public boolean confirm();
}
