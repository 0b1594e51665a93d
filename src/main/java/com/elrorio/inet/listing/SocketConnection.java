/*
 * Holds one data connection, either accepted on a listening ServerSocket or opened outward through
 * TimedSocket, directly or through a proxy. Each way of connecting refuses to run while a socket
 * is held. Each then applies the read timeout, any configured buffer sizes and the linger setting.
 * Streams are wrapped in deflate or inflate streams when compression is on. disconnect finishes
 * compression, closes both sockets and clears the fields, after which the object can connect
 * again. Buffer sizes and proxy settings take effect only at the next connect, and compression
 * only at the next stream request.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class SocketConnection implements Connection2 {

    /**
     * proxyType and proxyPort start at -1 and are passed unchanged to TimedSocket.getSocket by
     * connect. The buffer sizes stay 0, so applyBufferSizes leaves the system defaults.
     */
    public SocketConnection() {
        compressed = false;
        deflater = null;
        inflater = null;
        proxyType = -1;
        proxyPort = -1;
    }

    /**
     * The timeout goes on the server socket, so it bounds how long accept waits. Any failure,
     * including a bad port, becomes an FtpClientException with its cause attached.
     */
    public void listen(int port, int backlog, int timeout) throws FtpClientException {
        requireNotConnected();
        try {
            serverSocket = ServerSocketUtil.createServerSocket(port, backlog);
            serverSocket.setSoTimeout(timeout);
        }
        catch(Exception e) {
            throw new FtpClientException(e.getMessage(), e);
        }
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Needs listen first and blocks until a client connects or the listen timeout passes. The
     * server socket stays open after accept and is closed only by disconnect.
     */
    public void accept(int timeout, int lingerTimeout) throws FtpClientException {
        assertListening();
        requireNotConnected();
        try {
            socket = serverSocket.accept();
            socket.setSoTimeout(timeout);
            applyBufferSizes();
            // A positive value makes close wait up to that many seconds for queued data to be
            // sent; zero or less turns lingering off.
            if(lingerTimeout > 0)
                socket.setSoLinger(true, lingerTimeout);
            else
                socket.setSoLinger(false, 0);
        }
        catch(IOException sex) {
            throw new FtpClientException(sex.getMessage(), sex);
        }
    }

    /**
     * The proxy type and port come from the setters, not from parameters, and the given timeout is
     * used for connecting and as the read timeout.
     */
    public void connect(String host, int port, int timeout, int lingerTimeout) throws FtpClientException {
        requireNotConnected();
        try {
            socket = TimedSocket.getSocket(host, port, timeout, proxyType, proxyPort);
            socket.setSoTimeout(timeout);
            applyBufferSizes();
            if(lingerTimeout > 0)
                socket.setSoLinger(true, lingerTimeout);
            else
                socket.setSoLinger(false, 0);
        }
        catch(Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * The proxyPort parameter hides the field, so here the value set through setProxyPort is not
     * used.
     */
    public void connectViaProxy(String host, int port, int timeout, int lingerTimeout, String proxyHost, int proxyPort, String proxyUser, String proxyPass, String proxyDomain) throws FtpClientException {
        requireNotConnected();
        try {
            socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPass, proxyDomain);
            socket.setSoTimeout(timeout);
            applyBufferSizes();
            if(lingerTimeout > 0)
                socket.setSoLinger(true, lingerTimeout);
            else
                socket.setSoLinger(false, 0);
        }
        catch(Exception ex) {
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }

    /**
     * Compression is finished first so a deflater can write its last data through the socket
     * before it closes. Each close helper clears its field even when close fails.
     */
    public void disconnect() {
        finishCompression();
        closeServerSocket();
        closeSocket();
    }

    /**
     * Only the data socket counts; a listening server socket alone does not make this true.
     */
    public boolean isConnected() {
        return socket != null;
    }

    /**
     * With compression on, each call makes a new InflaterInputStream, and only the latest is kept
     * for finishCompression. A failure keeps only the message, not the cause.
     */
    public InputStream getInputStream() throws FtpClientException {
        requireConnected();
        try {
            if(!compressed)
                return socket.getInputStream();
            inflater = new InflaterInputStream(socket.getInputStream());
            return inflater;
        }
        catch(IOException e) {
            throw new FtpClientException(e.getMessage());
        }
    }

    /**
     * With compression on, each call makes a new DeflaterOutputStream, and only the latest is kept
     * for finishCompression.
     */
    public OutputStream getOutputStream() throws FtpClientException {
        requireConnected();
        try {
            if(!compressed)
                return socket.getOutputStream();
            deflater = new DeflaterOutputStream(socket.getOutputStream());
            return deflater;
        }
        catch(IOException ex) {
            throw new FtpClientException(ex.getMessage());
        }
    }

    /**
     * Returns an empty string when the local host name cannot be resolved, rather than failing.
     */
    public String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException unknownhostexception) {
            return "";
        }
    }

    /**
     * Read when a stream is requested and in finishCompression, so it should be set before
     * getInputStream or getOutputStream.
     */
    public void setCompressed(boolean compress) {
        compressed = compress;
    }

    public void setProxyType(int type) {
        proxyType = type;
    }

    public void setProxyPort(int port) {
        proxyPort = port;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    // applies the buffer sizes asked for to a new data socket
    private void applyBufferSizes() throws java.net.SocketException {
        // Zero or negative sizes are skipped, leaving the system default for that buffer.
        if(sendBufferSize > 0)
            socket.setSendBufferSize(sendBufferSize);
        if(receiveBufferSize > 0)
            socket.setReceiveBufferSize(receiveBufferSize);
    }

    private void closeServerSocket() {
        try {
            if(serverSocket != null)
                serverSocket.close();
        }
        catch(IOException ioex) {
            //  close failures are ignored
        }
        finally {
            // Cleared in finally so later calls see no server socket even if close failed.
            serverSocket = null;
        }
    }

    private void closeSocket() {
        try {
            if(socket != null)
                socket.close();
        }
        catch(IOException ioex) {
            //  close failures are ignored
        }
        finally {
            // Cleared in finally so isConnected turns false even if close failed.
            socket = null;
        }
    }

    //  Compression support
    private void finishCompression() {
        // Handles only one stream per call: when both exist, the deflater is finished and the
        // inflater field is left as it is.
        if(compressed && deflater != null) {
            try {
                // finish writes the remaining compressed data before close releases the stream and
                // the socket stream under it.
                deflater.finish();
                deflater.close();
            }
            catch(Exception deflaterexception) { }
            deflater = null;
        } else if(compressed && inflater != null) {
            try {
                inflater.close();
            }
            catch(Exception inflaterexception) { }
            inflater = null;
        }
    }

    //  SocketConnection : method invariants
    private void assertListening() {
        if(serverSocket == null)
            throw new IllegalStateException(strings[0]);
    }

    //  SocketConnection : method invariants
    private void requireConnected() {
        if(!isConnected())
            throw new IllegalStateException(strings[2]);
    }

    //  SocketConnection : method invariants
    private void requireNotConnected() {
        if(isConnected())
            throw new IllegalStateException(strings[1]);
    }

    /**
     * Null means not connected; every stream request and connect check goes through this field.
     */
    private Socket socket;
    private ServerSocket serverSocket;
    private boolean compressed;
    private DeflaterOutputStream deflater;
    private InflaterInputStream inflater;
    private int proxyType;
    private int proxyPort;
    private int sendBufferSize;
    private int receiveBufferSize;

    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
    };

    /**
     * Only a one-character input is changed here, in place, before decode.
     */
    private static char[] toXorChars(String comment) {
        char[] chars = comment.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\r';
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and interns
     * the result.
     */
    private static String decode(char[] chars) {

        int l = chars.length;

        for (int i = 0; i < l; i++) {
            final char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ 5);
                    break;
                case 1:
                    chars[i] = (char) (ch ^ ',');
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 'b');
                    break;
                case 3:
                    chars[i] = (char) (ch ^ 'w');
                    break;
                default:
                    chars[i] = (char) (ch ^ '\r');
                    break;
            }
        }

        return new String(chars).intern();
    }
}
