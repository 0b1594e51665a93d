/*
 * Opens data sockets for an owning FTP connection and, when the ssl flag is set, wraps them for
 * SSL and completes the handshake at once. The preConnect flag decides whether the data command is
 * sent before the socket is opened or after it is ready. Sockets come from a ConnectionParameters
 * object whose buffer sizes are taken from the owner. If the first host fails, the factory retries
 * once against a fallback host and records that host on the session's hostOverride field. Every
 * acceptConnection call, whether it succeeds or fails, ends by reading a reply from the owner.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

class ConnectionFactory implements ConnectionSource {

    private ConnectionParameters parameters;
    private final boolean ssl;
    private String fallbackHost;
    private FtpConnection session;
    private boolean preConnect;
    private final FtpConnection owner;
    /**
     * Message fragments for the log line and the error in openSocket: strings[0] goes before the
     * failed host name and strings[1] goes between it and the fallback host.
     */
    private static final String[] strings = {ConnectionFactory.fromXorChars(ConnectionFactory.toXorChars("")), ConnectionFactory.fromXorChars(ConnectionFactory.toXorChars(""))};

    public ConnectionFactory(FtpConnection owner, FtpConnection session, String host, String fallbackHost, int port, int timeout, boolean ssl, boolean preConnect) {
        super();
        this.owner = owner;
        this.preConnect = false;
        this.session = session;
        parameters = new ConnectionParameters(host, port, timeout);
        this.ssl = ssl;
        this.fallbackHost = fallbackHost;
        this.preConnect = preConnect;
    }

    public ConnectionFactory(FtpConnection owner, FtpConnection session, String host, String fallbackHost, int port, int timeout, boolean ssl, boolean preConnect, String proxyHost,
                             int proxyPort, String proxyUsername, String proxyPassword, String proxyType) {
        super();
        this.owner = owner;
        this.preConnect = false;
        this.session = session;
        parameters = new ConnectionParameters(host, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
        this.ssl = ssl;
        this.fallbackHost = fallbackHost;
        this.preConnect = preConnect;
    }

    /**
     * With preConnect false, the command goes out first and the socket is opened afterwards; with
     * it true, the socket, its SSL handshake and its timeout are all in place before the command
     * is sent. Any exception is rethrown as an FtpClientException that carries the original
     * message and cause.
     */
    public Socket acceptConnection(String command) throws FtpClientException {
        try {
            if (!preConnect) {
                owner.sendCommand(command);
            }
            Socket socket = openSocket();
            if (ssl) {
                socket = FtpConnection.wrapSsl(owner, socket, true);
                ((SSLSocket) socket).startHandshake();
            }
            FtpConnection.applyTimeout(owner, socket);
            if (preConnect) {
                owner.sendCommand(command);
            }
            return socket;
        } catch (Exception exception) {
            throw new FtpClientException(exception.getMessage(), exception);
        } finally {
            // This runs on success and on failure alike, so each acceptConnection makes exactly
            // one readReply call on the owner.
            owner.readReply();
        }
    }

    // Connects to the configured host; on failure retries once against the fallback host.
    private Socket openSocket() throws FtpClientException {
        try {
            // Buffer sizes are set from the owner's getMinDataPort and getMaxDataPort values, and
            // they are set again on the rebuilt parameters below because that is a new object.
            parameters.setSendBuffer(FtpConnection.getMinDataPort(owner));
            parameters.setReceiveBuffer(FtpConnection.getMaxDataPort(owner));
            return parameters.createSocket();
        } catch (IOException e) {
            // When the failed host already equals the fallback there is nothing else to try, so
            // control drops to the exception at the end.
            if (!parameters.getHost().equals(fallbackHost)) {
                FtpConnection.getLogger(owner).fine((new StringBuffer()).append(strings[0]).append(parameters.getHost()).append(strings[1]).append(fallbackHost)
                        .toString());
                // This is set before the retry, so it stays set even if the retry also fails.
                session.hostOverride = fallbackHost;
                try {
                    // Replacing the parameters field means later sockets from this factory also
                    // use the fallback host.
                    parameters = new ConnectionParameters(fallbackHost, parameters.getPort(), parameters.getConnectionTimeout());
                    parameters.setSendBuffer(FtpConnection.getMinDataPort(owner));
                    parameters.setReceiveBuffer(FtpConnection.getMaxDataPort(owner));
                    return parameters.createSocket();
                } catch (Exception retryException) {
                    // The message comes from the retry's failure, but the cause is the first
                    // IOException.
                    throw new FtpClientException(retryException.getMessage(), e);
                }
            }
            throw new FtpClientException((new StringBuffer()).append(strings[0]).append(parameters.getHost()).toString(), e);
        }
    }

    /**
     * Does nothing, because this class holds no socket of its own to close.
     */
    public void closeServer() {
    }

    /**
     * This takes effect on the next acceptConnection call and changes when the command is sent
     * relative to opening the socket.
     */
    public void setPreConnect(boolean preConnect) {
        this.preConnect = preConnect;
    }

    public boolean isPreConnect() {
        return preConnect;
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x72;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-character key.
    private static String fromXorChars(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? i % 5 == 3 ? '\020' : 'r' :
                    'S' : 'E' : '{';
        }

        return (new String(chars)).intern();
    }
}
