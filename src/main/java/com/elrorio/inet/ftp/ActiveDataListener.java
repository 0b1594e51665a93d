/*
 * Listens on a local port for the server's incoming data connection in active mode. The
 * constructor binds a plain or SSL server socket within the given port range and applies the
 * owner's timeout. acceptConnection sends the transfer command over the owner's control
 * connection, accepts the server's connection, handshakes when it is SSL, and then reads the
 * control reply.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.ServerSocketUtil;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class ActiveDataListener implements ConnectionSource {

    private final ServerSocket serverSocket;
    private final FtpConnection owner;

    public ActiveDataListener(FtpConnection owner, int minPort, int maxPort,
                              boolean dataProtected, SSLContext sslContext)
        throws com.elrorio.inet.listing.FtpClientException {
        this.owner = owner;
        try {
            if (!dataProtected) {
                serverSocket = ServerSocketUtil.createServerSocket(minPort, maxPort);
            } else {
                serverSocket = ServerSocketUtil.createServerSocket(sslContext.getServerSocketFactory(), minPort, maxPort);
                ((SSLServerSocket) serverSocket).setUseClientMode(true);
            }
            applyTimeout();
        } catch (Exception ex) {
            throw new com.elrorio.inet.listing.FtpClientException(ex.getMessage(), ex);
        }
    }

    private void applyTimeout() throws com.elrorio.inet.listing.FtpClientException {
        try {
            serverSocket.setSoTimeout(FtpConnection.getConfig(owner).getTimeout());
        } catch (Exception ex) {
            throw new com.elrorio.inet.listing.FtpClientException(ex.getMessage(), ex);
        }
    }

    public Socket acceptConnection(String transferCommand) throws com.elrorio.inet.listing.FtpClientException {
        // The command goes out before accept because the server only connects after receiving it;
        // accept waits at most the configured timeout.
        owner.sendCommand(transferCommand);
        try {
            Socket socket;
            socket = serverSocket.accept();
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).startHandshake();
            }
            return socket;
        } catch (Exception ex) {
            throw new com.elrorio.inet.listing.FtpClientException(ex.getMessage(), ex);
        } finally {
            // Runs even when accept fails, so the reply to the transfer command is still consumed
            // from the control connection.
            owner.readReply();
        }
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public void closeServer() {
        try {
            serverSocket.close();
        } catch (Exception e) {
            //ignore
        }

    }
}
