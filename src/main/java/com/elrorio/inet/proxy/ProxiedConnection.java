/*
 * FTP-style client whose connect reaches the server in one of two ways, chosen by mode:
 * MODE_DIRECT builds an SslProxyClient that connects over SSL from the start, while MODE_PROXY
 * opens a plain SocketConnection2, reads the greeting and then wraps the same socket in SSL
 * through SslSocketUpgrader. The setters only store proxy settings, key and trust credentials and
 * the SSLContext, which connect reads, so they must be set before it runs. Once the streams
 * inherited from FtpClient are set up on the final socket, the client logs in, and disconnect
 * sends closing commands and releases the transport.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.session2.FtpClient;
import com.elrorio.inet.session2.WrappedException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.ssl2.SslProxyClient;
import com.elrorio.inet.ssl2.SslSocketUpgrader;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ProxiedConnection extends FtpClient {

    /**
     * Transport created by connect; until then it is null, so a disconnect before connect ends in
     * the NullPointerException branch.
     */
    private SocketConnection2 connection = null;
    private SSLContext sslContext = null;
    /**
     * The auth values feed setKeyStore or loadKeyManagers and the alt values feed setTrustStore or
     * loadTrustManagers; each pair is used only when both user and password are non-null, and its
     * realm may stay null.
     */
    private String authUser = null;
    private String authPassword = null;
    private String authRealm = null;
    private String altUser = null;
    private String altPassword = null;
    private String altRealm = null;
    /**
     * Compared against MODE_DIRECT and MODE_PROXY in connect; any other value opens a plain socket
     * and skips both SSL steps.
     */
    private int mode = 0;
    private static final int DEFAULT_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decryptString(toScrambledChars(""));
    /**
     * Proxy settings reach the transport only when proxyHost is non-null; the port defaults to
     * DEFAULT_PORT and the type to DEFAULT_PROXY_TYPE, which reset restores.
     */
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    public static final int MODE_DIRECT = 0;
    public static final int MODE_PROXY = 1;
    public static final int SECURE_PORT = 993;
    public static int eventCounter = 0;
    /**
     * Command and path strings used by connect and disconnect, indexed 0 to 5 and built once at
     * class load.
     */
    private static final String[] messages = {decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars(""))};

    /**
     * Uses SECURE_PORT in place of whatever port FtpClient would otherwise use.
     */
    public ProxiedConnection(String hostName, String user, String pass) {
        super(hostName, user, pass);
        setPort(SECURE_PORT);
    }

    public ProxiedConnection(String hostName, int portNumber, String user, String pass) {
        super(hostName, user, pass);
        int counter = eventCounter;
        setPort(portNumber);
        if (Event.eventToggle) {
            eventCounter = ++counter;
        }
    }

    public void setCredentials(String user, String pass) {
        authUser = user;
        authPassword = pass;
    }

    public void setCredentialsWithRealm(String user, String pass, String realm) {
        authUser = user;
        authPassword = pass;
        authRealm = realm;
    }

    public void setMode(int i) {
        mode = i;
    }

    public int getMode() {
        return mode;
    }

    public void setSslContext(SSLContext context) {
        sslContext = context;
    }

    public void setAltCredentials(String user, String pass) {
        altUser = user;
        altPassword = pass;
    }

    public void setAltCredentialsWithRealm(String user, String pass, String realm) {
        altUser = user;
        altPassword = pass;
        altRealm = realm;
    }

    public void setProxyCredentials(String user, String pass) {
        proxyUser = user;
        proxyPassword = pass;
    }

    public void setProxy(String hostName, int portNumber) {
        proxyHost = hostName;
        proxyPort = portNumber;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Restores only the proxy settings; credentials, mode and the SSLContext are kept.
     */
    public void reset() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    public void connect()
            throws WrappedException {
        int eventCounter = ProxiedConnection.eventCounter;
        try {
            openConnection:
            {
                // Direct mode configures proxy, trust and key material on the SSL client before
                // calling its connect, because the SSL client receives them before the connection
                // is opened.
                if (mode == MODE_DIRECT) {
                    connection = new SslProxyClient(host, port, timeout, sslContext);
                    if (proxyHost != null) {
                        connection.setProxy(proxyHost, proxyPort);
                        connection.setProxyCredentials(proxyUser, proxyPassword);
                        connection.setProxyType(proxyType);
                    }
                    if (altUser != null && altPassword != null) {
                        ((SslProxyClient) connection).setTrustStore(altUser, altPassword, altRealm);
                    }
                    if (authUser != null && authPassword != null) {
                        ((SslProxyClient) connection).setKeyStore(authUser, authPassword, authRealm);
                    }
                    // timeout goes to the transport constructor for opening the connection, and
                    // soTimeout becomes the read timeout; both come from FtpClient.
                    connection.setReadTimeout(soTimeout);
                    ((SslProxyClient) connection).connect();
                    if (eventCounter == 0) {
                        break openConnection;
                    }
                    Event.eventToggle = !Event.eventToggle;
                }
                // Plain transport, with the same proxy and read-timeout setup as the SSL branch.
                connection = new SocketConnection2(host, port, timeout);
                if (proxyHost != null) {
                    connection.setProxy(proxyHost, proxyPort);
                    connection.setProxyCredentials(proxyUser, proxyPassword);
                    connection.setProxyType(proxyType);
                }
                connection.setReadTimeout(soTimeout);
                connection.connect();
            }
            // Streams are buffered over whichever transport was opened, and the server greeting is
            // read and logged before any command is sent.
            input = new BufferedInputStream(connection.getInputStream());
            out = new BufferedOutputStream(connection.getOutputStream());
            fireConnected(host);
            logLine(readLine(input));
            // Proxy mode sends messages[3] over the plain channel, wraps the existing socket with
            // the SSLContext plus any trust and key managers, and rebuilds both streams, since the
            // old ones sit on the unwrapped socket.
            if (mode == MODE_PROXY) {
                sendCommand(messages[3]);
                SslSocketUpgrader keyParameters = new SslSocketUpgrader(connection.getSocket(), sslContext);
                if (altUser != null && altPassword != null) {
                    keyParameters.loadTrustManagers(altUser, altPassword, altRealm);
                }
                if (authUser != null && authPassword != null) {
                    keyParameters.loadKeyManagers(authUser, authPassword, authRealm);
                }
                connection.useSocket(keyParameters.wrapSocket());
                input = new BufferedInputStream(connection.getInputStream());
                out = new BufferedOutputStream(connection.getOutputStream());
            }
            // super.mode is FtpClient's own field, separate from this class's mode; when it is 1,
            // authenticate runs before login.
            if (super.mode == 1) {
                authenticate();
                if (eventCounter != 0) {
                    login();
                }
            } else {
                login();
            }
            // After login, messages[4] is sent and the working directory is set to messages[5].
            sendCommand(messages[4]);
            directory = messages[5];
        } catch (Exception exception) {
            throw new WrappedException(exception.getMessage(), exception);
        }
    }

    /**
     * The two closing commands and the transport close run under the object lock; the finally
     * block drops both streams and fires the disconnected event even when one of those steps
     * throws.
     */
    public void disconnect()
            throws WrappedException {
        try {
            synchronized (this) {
                sendCommand(messages[2]);
                sendCommand(messages[0]);
                connection.disconnect();
            }
        } catch (NullPointerException nullpointerexception) {
            throw new WrappedException(messages[1]);
        } catch (Exception exception) {
            throw new WrappedException(exception.getMessage(), exception);
        } finally {
            out = null;
            input = null;
            fireDisconnected(host);
        }
    }

    /**
     * A single character is XORed with a fixed constant; any other input is returned unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    /**
     * XORs every character in place with one of five keys chosen by index mod 5 (index 6 takes the
     * case 1 key) and interns the resulting string.
     */
    private static String decryptString(char chars[]) {
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++) {
            char c = buffer[j];
            char key;
            switch (j % 5) {
                default:
                    key = '\u0062';
                    break;

                case 0:
                    key = '\u0069';
                    break;

                case 1:
                    key = '\u0075';
                    break;

                case 2:
                    key = '\u0025';
                    break;

                case 3:
                    key = '\u006e';
                    break;
            }
            buffer[j] = (char) (c ^ key);
        }

        return (new String(buffer)).intern();
    }

}
