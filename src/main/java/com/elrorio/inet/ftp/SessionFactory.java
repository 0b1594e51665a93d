package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Opens the control connection of an {@link ClientConfig} and logs in on it.
 * Subclasses add the steps of a secure session; a factory may hand the login
 * on to a next one.
 */
public abstract class SessionFactory {

    private final SessionFactory next;

    protected SessionFactory(SessionFactory next) {
        this.next = next;
    }

    /**
     * Opens the control connection.
     */
    public FtpConnection createSession(ClientConfig config, ConnectionParameters connectionParameters,
            SSLContext sslContext, String[] enabledSuites, Logger logger) throws FtpClientException {
        // Opens the connection only; logging in is left to runStep.
        return FtpConnection.create(config, connectionParameters, sslContext, enabledSuites, logger);
    }

    /**
     * Logs in with user name and password, then sends the account when one is
     * given.
     */
    public void runStep(FtpConnection session, String username, String password, String account)
            throws FtpClientException {
        // With a next factory the login is handed on whole and this one does nothing more, so only
        // the last in the chain logs in.
        if (next != null) {
            next.runStep(session, username, password, account);
            return;
        }
        session.login(username, password);
        // A null account and an empty one both skip the account step.
        if (account != null && account.length() > 0)
            session.setAccount(account);
    }
}
