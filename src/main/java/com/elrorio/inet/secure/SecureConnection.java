package com.elrorio.inet.secure;

import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.ssl2.SslProxyClient;
import com.elrorio.inet.ssl2.SslSocketUpgrader;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

public class SecureConnection
        extends ProtocolClient {

    // begin data section
    private SocketConnection2 connection = null;
    private SSLContext sslContext = null;
    private String authUser = null;
    private String authPassword = null;
    private String authAccount = null;
    private String tunnelUser = null;
    private String tunnelPassword = null;
    private String tunnelAccount = null;
    private int connectionMode = MODE_DIRECT;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decodeString(stringToChars(""));
    private String gatewayHost = null;
    private int gatewayPort = DEFAULT_PROXY_PORT;
    private String gatewayUser = null;
    private String gatewayPassword = null;
    private String gatewayType = DEFAULT_PROXY_TYPE;

    // static data
    /**
     * Connects to remote host directly.
     */
    public static final int MODE_DIRECT = 0;


    /**
     * Connects through a tunnel.
     */
    public static final int MODE_TUNNELED = 1;

    /**
     * Port number used by secure POP3 services.
     */
    public static final int DEFAULT_SECURE_PORT = 995;

    public static boolean sharedFlag = false;
    private static final String[] messages;

    /**
     * Constructor for use with default port 995.
     *
     * @param host remote host name
     * @param user remote user name
     * @param pwd  remote password
     */
    public SecureConnection(String host, String user, String pwd) {
        this(host, DEFAULT_SECURE_PORT, user, pwd);
    }

    /**
     * Constructor to set host, port, user and password of POP3 Client.
     *
     * @param host    remote host
     * @param port    remote port
     * @param user    user name
     * @param pwd     user password
     * @see ProtocolClient
     */
    public SecureConnection(String host, int port, String user, String pwd) {
        super(host, user, pwd);
        boolean flag = sharedFlag;
        setPort(port);
        if (Event.eventToggle) {
            sharedFlag = !flag;
        }
    }

    /**
     * Sets the user credentials used to log directly into the remote host.
     *
     * @param user     string containing the logon user id.
     * @param password string containing the logon password.
     */
    public void setAuthCredentials(String user, String password) {
        authUser = user;
        authPassword = password;
    }

    /**
     * Sets the user credentials used to log directly into the remote host.
     *
     * @param user     string containing the logon user id.
     * @param password string containing the logon password.
     * @param account  string containing the password for account login.
     */
    public void setAuthCredentials(String user, String password, String account) {
        authUser = user;
        authPassword = password;
        authAccount = account;
    }

    /**
     * Tell client to connect directly, or through the tunnel.
     *
     * @param mode must be MODE_DIRECT or MODE_TUNNELED.
     */
    public void setConnectionMode(int mode) {
        connectionMode = mode;
    }

    /**
     * Returns connection mode (MODE_DIRECT or MODE_TUNNELED).
     *
     * @return int connection mode.
     */
    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Sets the SSLContext used to create SSL connections for this client.
     *
     * @param context the SSLContext.
     */
    public void setSslContext(javax.net.ssl.SSLContext context) {
        sslContext = context;
    }


    /**
     * Sets the user credentials used to authenticate on the tunnel.
     *
     * @param user     string containing the logon user id.
     * @param password string containing the logon password.
     */
    public void setTunnelCredentials(String user, String password) {
        tunnelUser = user;
        tunnelPassword = password;
    }

    /**
     * Sets the user credentials used to authenticate on the tunnel.
     *
     * @param user     string containing the logon user id.
     * @param password string containing the logon password.
     * @param account  string containing the account.
     */
    public void setTunnelCredentials(String user, String password, String account) {
        tunnelUser = user;
        tunnelPassword = password;
        tunnelAccount = account;
    }

    /**
     * Sets the {@link String proxyUser} and {@link String proxyPassword}
     * used to communicate with the proxy host this <tt>SecureConnection</tt>
     * will be connecting to
     *
     * @param proxyUser     The remote user for the connecting host
     * @param proxyPassword The password corresponding to the user that has been
     * designated
     */
    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        gatewayUser = proxyUser;
        gatewayPassword = proxyPassword;
    }

    /**
     * Sets the {@link String proxyHost} this <tt>SecureConnection</tt> will
     * connect to, as well as the {@link int proxyPort} that
     * <tt>SecureConnection</tt> will use when making the connection
     *
     * @param proxyHost   The proxy host <tt>SecureConnection</tt> will connect to
     * @param proxyPort The proxy port <tt>SecureConnection</tt> will establish
     * a session on
     */
    public void setProxy(String proxyHost, int proxyPort) {
        gatewayHost = proxyHost;
        gatewayPort = proxyPort;
    }

    /**
     * Sets the {@link String proxyType} that the <tt>SecureConnection</tt> will
     * use when making the connection
     *
     * @param proxyType The new type of server this <tt>SecureConnection</tt> will
     * be proxying to
     */
    public void setProxyType(String proxyType) {
        gatewayType = proxyType;
    }

    /**
     * Resets the {@link String proxyHost}, {@link int proxyPort},
     * {@link String proxyType}, {@link String proxyUser}, and
     * {@link String proxyPassword} to the default values.
     * <p/>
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
     * Establishes a connection with the POP3 server.
     *
     * @throws ProtocolException if connecting or logging in fails.
     */
    public void connect()
            throws ProtocolException {
        boolean flag = sharedFlag;
        try {
            if (connectionMode == MODE_DIRECT) {
                connection = new SslProxyClient(host, port, connectTimeout, sslContext);
                if (gatewayHost != null) {

                    connection.setProxy(gatewayHost, gatewayPort);
                    connection.setProxyCredentials(gatewayUser, gatewayPassword);
                    connection.setProxyType(gatewayType);

                }
                if ((tunnelUser != null) && (tunnelPassword != null)) {

                    ((SslProxyClient) connection).setTrustStore(tunnelUser, tunnelPassword,
                            tunnelAccount);
                }
                if ((authUser != null) && (authPassword != null)) {
                    ((SslProxyClient) connection).setKeyStore(authUser, authPassword, authAccount);
                }
                connection.setReadTimeout(readTimeout);
                ((SslProxyClient) connection).connect();
                if (flag) {
                    Event.eventToggle = !Event.eventToggle;
                }
            }
            if (connectionMode != MODE_DIRECT) {
                connection = new SocketConnection2(host, port, connectTimeout);
                if (gatewayHost != null) {
                    connection.setProxy(gatewayHost, gatewayPort);
                    connection.setProxyCredentials(gatewayUser, gatewayPassword);
                    connection.setProxyType(gatewayType);
                }
                connection.setReadTimeout(readTimeout);
                connection.connect();
            }

            input = new BufferedInputStream(connection.getInputStream());
            writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
            String hello = readLine(input);
            logResponse(hello);

            if (connectionMode == MODE_TUNNELED) {

                sendCommand(messages[2]);

                SslSocketUpgrader tunnelClient = new SslSocketUpgrader(connection.getSocket(), sslContext);

                if ((tunnelUser != null) && (tunnelPassword != null)) {
                    tunnelClient.loadTrustManagers(tunnelUser, tunnelPassword,
                            tunnelAccount);
                }
                if ((authUser != null) && (authPassword != null)) {
                    tunnelClient.loadKeyManagers(authUser, authPassword, authAccount);
                }

                connection.useSocket(tunnelClient.wrapSocket());
                input = new BufferedInputStream(connection.getInputStream());
                writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
            }

            if (mode == 1) {
                authenticate(hello);
                if (flag) {
                    sendCredentials(hello);
                }
            } else {
                sendCredentials(hello);
            }

            fireConnected();
        } catch (Exception e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    /**
     * Terminates the connection to the POP3 server.
     */
    public void disconnect()
            throws ProtocolException {
        try {
            synchronized (this) {
                sendCommand(messages[0]);
                connection.disconnect();
            }
        } catch (NullPointerException e) {
            throw new ProtocolException(messages[1]);
        } catch (Exception e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            writer = null;
            input = null;
            fireDisconnected();
        }
    }

    private static char[] stringToChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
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
                    key = 89;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 3;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return (new String(c)).intern();
    }

    static {

        String[] strings = new String[3];

        strings[0] =
                decodeString(
                        stringToChars(""));
        strings[1] =
                decodeString(
                        stringToChars(""));
        strings[2] =
                decodeString(
                        stringToChars(""));
        messages = strings;
    }
}
