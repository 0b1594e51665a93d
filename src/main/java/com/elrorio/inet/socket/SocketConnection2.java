package com.elrorio.inet.socket;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class SocketConnection2 {

    // Protected Data members
    /**
     * InputStream connected to the host to which a connection was made
     */
    protected InputStream inputStream = null;

    /**
     * OutputStream connected to the host to which a connection was made
     */
    protected OutputStream outputStream = null;

    /**
     * Socket representing the connection
     */
    protected Socket socket = null;

    /**
     * The host to which a connection is/was made
     */
    protected String host = null;

    /**
     * Timeout for establishing the connection
     */
    protected int connectTimeout = 30000;

    /**
     * Remote port on the remote host to which a connection will be/was made
     */
    protected int port = 0;

    /**
     * The timeout value for read ops.
     */
    protected int readTimeout = 30000;

    /**
     * The timeout value given at construction.
     */
    protected int initialTimeout = 0;

    /**
     * List of ConnectionListener's, which receive ConnectedEvent and
     * DisconnectedEvent objects when connection is made or lost.
     */
    private Vector listeners = null;

    /**
     * <tt>int</tt> value signifying the default port of a proxy host
     */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /**
     * <tt>String</tt> value signifying the default type of a proxy host
     */
    private static final String DEFAULT_PROXY_TYPE = decodeString(stringToChars(""));

    /**
     * <tt>String</tt> containing the host name of the proxy server
     */
    private String proxyHost = null;

    /**
     * <tt>int</tt> containing the port number of the proxy server
     */
    private int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * <tt>String</tt> containing the user name for the proxy server
     */
    private String proxyUser = null;

    /**
     * <tt>String</tt> containing the password for the proxy server
     */
    private String proxyPassword = null;

    /**
     * <tt>String</tt> containing the type of proxy we're proxying to
     */
    private String proxyType = DEFAULT_PROXY_TYPE;

    public static boolean sharedFlag;

    // Constructors
    /**
     * Constructs a new instance of <tt>SocketConnection2</tt>. An connection
     * to the host <tt>host</tt> on port <tt>port</tt> is not established until
     * <i><tt>connect()</tt> is invoked.</i>
     *
     * @param host The remote host this <tt>SocketConnection2</tt> will connect
     * to
     * @param port The port on the remote host this <tt>SocketConnection2</tt>
     * will connect to on the remote host
     */
    public SocketConnection2(String host, int port) {
        boolean flag = sharedFlag;
        com.elrorio.util.LicenseChecker checker = new com.elrorio.util.LicenseChecker();

        if (!checker.isValid())
            throw new RuntimeException(checker.getMessages());

        this.host = host;
        this.port = port;

        listeners = new Vector();
        if (flag) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Constructs a new instance of <tt>SocketConnection2</tt>. An connection
     * to the host <tt>host</tt> on port <tt>port</tt> is not established until
     * <i><tt>connect()</tt> is invoked.</i>
     *
     * @param host            The remote host this <tt>SocketConnection2</tt> will connect
     *                        to
     * @param port            The port on the remote host this <tt>SocketConnection2</tt>
     *                        will connect to on the remote host
     * @param timeoutInMillis The connect timeout in milliseconds
     */
    public SocketConnection2(String host, int port, int timeoutInMillis) {
        this(host, port);
        connectTimeout = timeoutInMillis;
        initialTimeout = timeoutInMillis;
    }

    /**
     * Initialized the timeout for establishing a connection with the given
     * host and port.
     *
     * @param ms The timeout value.
     */
    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the inputstream that is currently being used for reading data
     *
     * @param is The inputstream to be set
     */

    public void setInputStream(InputStream is) {
        synchronized (this) {
            inputStream = is;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Sets the outputstream that is currently being used for writing data
     *
     * @param os The outputstream to be set
     */

    public void setOutputStream(OutputStream os) {
        synchronized (this) {
            outputStream = os;
        }
    }

    /**
     * Returns the current outputstream that is being used for writing data
     *
     * @return OutputStream that is currently being used for writing data
     */

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Sets the read timeout value. The default timeout value is 30 seconds.
     *
     * @param i The value, in milliseconds, for connection read timeout
     */
    public void setReadTimeout(int i) {
        readTimeout = i;
    }

    /**
     * Obtains the value currently used for the read timeout value
     *
     * @return int
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the instance of the socket used by this Client.
     *
     * @param newSocket The instance of Socket to store in this Client.
     * @throws ConnectionException2 Thrown if the streams of the socket cannot
     *                              be obtained
     */
    public void useSocket(Socket newSocket)
            throws ConnectionException2 {
        synchronized (this) {
            try {
                socket = newSocket;
                inputStream = newSocket.getInputStream();
                outputStream = newSocket.getOutputStream();
                host = newSocket.getInetAddress().getHostName();
                port = newSocket.getPort();
            } catch (IOException e) {
                throw new ConnectionException2(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the socket that is used by this Client.
     *
     * @return The instance of Socket, used by this Client.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Sets the {@link String proxyUser} and {@link String proxyPassword}
     * used to communicate with the proxy host this <tt>SocketConnection2</tt>
     * will be connecting to
     *
     * @param pUser The remote user for the connecting host
     * @param pPass The password corresponding to the user that has been
     *              designated
     */
    public void setProxyCredentials(String pUser, String pPass) {
        proxyUser = pUser;
        proxyPassword = pPass;
    }

    /**
     * Sets the {@link String proxyHost} this <tt>SocketConnection2</tt> will
     * connect to, as well as the {@link int proxyPort} that
     * <tt>SocketConnection2</tt> will use when making the connection
     *
     * @param pHost       The proxy host <tt>SocketConnection2</tt> will connect to
     * @param pPortNumber The proxy port <tt>SocketConnection2</tt> will establish
     *                    a session on
     */
    public void setProxy(String pHost, int pPortNumber) {
        proxyHost = pHost;
        proxyPort = pPortNumber;
    }

    /**
     * Sets the {@link String proxyType} that the <tt>SocketConnection2</tt> will
     * use when making the connection
     *
     * @param pType The new type of server this <tt>SocketConnection2</tt> will
     *              be proxying to
     */
    public void setProxyType(String pType) {
        proxyType = pType;
    }

    /**
     * Resets the {@link String proxyHost}, {@link int proxyPort},
     * {@link String proxyType}, {@link String proxyUser}, and
     * {@link String proxyPassword} to the default values.
     * Ex: the default proxy type for <tt>proxyType</tt>,
     * {@link String null} for <tt>proxyHost</tt>, {@link int 1080} for
     * <tt>proxyPort</tt>, and {@link String null} for <tt>proxyUser</tt>,
     * <tt>proxyPassword</tt>
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Adds a ConnectionListener to the list of ConnectionListener objects
     * waiting to receive messages related to a connection being made or lost.
     *
     * @param listener ConnectionListener that will be added to the list of
     *                 listeners.
     * @see ConnectionListener
     */
    public synchronized void addListener(
            ConnectionListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Attempts to establish a connection with a remote host. If the connection
     * is established, a ConnectedEvent is created and and passed to all
     * ConnectionListener objects.
     *
     * @throws ConnectionException2 Thrown if we have a connection error
     * @see ConnectedEvent
     */
    public void connect() throws ConnectionException2 {
        boolean flag = sharedFlag;

        synchronized (this) {
            try {
                if (proxyHost == null) {
                    //connection without proxy
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (flag) {
                        socket =
                                TimedSocket.getSocket(host, port, connectTimeout,
                                        proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    socket =
                            TimedSocket.getSocket(host, port, connectTimeout,
                                    proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                fireConnected();
            } catch (Exception e) {
                throw new ConnectionException2(e.getMessage(), e);
            }
        }
        if (Event.eventToggle) {
            sharedFlag = !flag;
        }
    }

    /**
     * Terminates the connection with the remote host.
     *
     * @throws ConnectionException2 Thrown if there is a problem terminating the
     *                              connection
     */
    public void disconnect()
            throws ConnectionException2 {
        synchronized (this) {
            try {
                socket.close();
                fireDisconnected();
            } catch (Exception e) {
                throw new ConnectionException2(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes a ConnectionListener from the list of ConnectionListener objects
     * waiting to receive messages related to a connection being made or lost.
     *
     * @param listener ConnectionListener that will be removed from the list of
     *                 listeners.
     * @see ConnectionListener
     */
    public synchronized void removeListener(
            ConnectionListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Handles notifying any listeners of connection being made.
     */
    protected void fireConnected() {
        boolean flag = sharedFlag;
        Vector events = new Vector();
        ConnectedEvent evt =
                new ConnectedEvent(this, host, port);
        Vector clone = null;

        synchronized (this) {
            clone = (Vector) listeners.clone();
        }

        for (int i = 0; i < clone.size(); i++) {
            ((ConnectionListener) clone.elementAt(i)).connected(evt);
            if (flag) {
                return;
            }
        }
    }

    /**
     * Handles notifying any listeners of connection being lost.
     */
    protected void fireDisconnected() {
        boolean flag = sharedFlag;
        Vector events = new Vector();
        DisconnectedEvent evt =
                new DisconnectedEvent(this, host, port);
        Vector clone = null;

        synchronized (this) {
            clone = (Vector) listeners.clone();
        }

        for (int i = 0; i < clone.size(); i++) {
            ((ConnectionListener) clone.elementAt(i)).disconnected(evt);
            if (flag) {
                return;
            }
        }
    }


    private static char[] stringToChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 102);
        }

        return chars;
    }

    private static String decodeString(char[] chars) {

    	char[] c = chars;
        int i = 0;

        for (int n = c.length; n > i; i++, n = c.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 102;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
