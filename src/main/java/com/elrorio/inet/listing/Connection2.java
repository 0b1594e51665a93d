package com.elrorio.inet.listing;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A socket connection of an FTP client: the control connection, or a data
 * connection that is either made to the server or accepted from it.
 */
public interface Connection2 {

    /**
     * Prepares for a data connection that the server makes to this client; accept then waits for
     * it.
     */
    public void listen(int port, int backlog, int timeout) throws FtpClientException;

    public void accept(int timeout, int lingerTimeout) throws FtpClientException;

    public void connect(String host, int port, int timeout, int lingerTimeout) throws FtpClientException;

    /**
     * Works like connect, but goes through the proxy at proxyHost and proxyPort with the given
     * proxy user, password and domain.
     */
    public void connectViaProxy(String host, int port, int timeout, int lingerTimeout, String proxyHost, int proxyPort,
                                String proxyUser, String proxyPass, String proxyDomain) throws FtpClientException;

    public void disconnect();

    public boolean isConnected();

    public InputStream getInputStream() throws FtpClientException;

    public OutputStream getOutputStream() throws FtpClientException;

    public String getLocalHostName();

    public void setCompressed(boolean compress);

    public void setSendBufferSize(int size);

    public void setReceiveBufferSize(int size);
}
