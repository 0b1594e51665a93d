/*
 * Opens the TLS socket for a RequestClient, either straight to the target host or through a proxy
 * tunnel, and keeps the resulting session. connect parses the current request URL, and with a
 * proxy it sends a request and checks the reply. It then wraps or creates an SSLSocket from a
 * lazily built factory, attaches handshake listeners, turns on HTTPS host checks and completes the
 * handshake before exposing the socket streams. Trust and key stores feed the managers used when
 * that factory is first built, so they must be loaded before the first connect.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.chunked.RequestClient;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.Event;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class SslTunnelConnection extends RequestClient {

    private SSLSocketFactory socketFactory = null;
    private SSLSession       session;

    /**
     * Assigned in the static block at the end of the class; they supply the defaults for
     * contextProtocol, managerAlgorithmName and both store types.
     */
    protected static final String sslProtocol, managerAlgorithm, defaultKeyStoreType;

    protected String contextProtocol = sslProtocol;
    protected String managerAlgorithmName = managerAlgorithm;

    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = defaultKeyStoreType;
    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = defaultKeyStoreType;

    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = createTrustManagers();

    /**
     * connect attaches these listeners to each new socket, so a listener added after a connect
     * only affects later connections.
     */
    private Vector handshakeListeners = new Vector();
    public static boolean traceEnabled;

    private static final String[] messages;

    static {
        String[] encoded = new String[] {
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decodeString(prepareChars(encoded[i]));
        }
        messages = decoded;
    }

    protected void connect() throws IOException {
        boolean b = traceEnabled;
        // Setup holds the instance lock, the same one addHandshakeListener takes, so listeners
        // cannot be added while setup runs.
        synchronized (this) {
            URLParser url = new URLParser(currentRequest.getUrl());
            String server = url.getHost();
            int port = url.getPort();
            // A URL with no explicit port falls back to the standard HTTPS port.
            if (port == -1)
                port = 443;

            socketSetup: {
                if (getProxyHost() != null) {
                    // Sets process-wide system properties, two of them to the proxy host and port,
                    // so every other reader of those properties in the JVM sees them.
                    System.setProperty(messages[11], messages[9]);
                    System.setProperty(messages[6], getProxyHost());
                    System.setProperty(messages[0], "" + getProxyPort());
                    Socket proxySocket = new Socket(
                            getProxyHost(),
                            getProxyPort());

                    OutputStream proxyOutput = proxySocket.getOutputStream();
                    StringBuffer request = new StringBuffer();
                    // The proxy request names the target server and port between fixed message
                    // pieces. It is followed by the configured user agent, or by the platform HTTP
                    // connection's default when none is set.
                    request.append(messages[5] + server + "" + port + messages[12]);

                    if (getUserAgent() != null) {
                        request.append(messages[1] + getUserAgent() + messages[3]);
                        if (b) {
                            Event.eventToggle = !Event.eventToggle;
                            request.append(messages[1] + HttpURLConnection.userAgent + messages[3]);
                        }
                    }
                    else {
                        request.append(messages[1] + HttpURLConnection.userAgent + messages[3]);
                    }
                    byte[] b2;
                    try {
                        // The request is encoded with the charset named by messages[2], falling
                        // back to the platform default if that name is unsupported; the reply
                        // below is decoded the same way.
                        b2 = request.toString().getBytes(messages[2]);
                    }
                    catch (UnsupportedEncodingException e) {
                        b2 = request.toString().getBytes();
                    }
                    proxyOutput.write(b2);
                    proxyOutput.flush();

                    b2 = new byte[200];
                    int ctr = 0, ctr2 = 0;
                    boolean done = false;
                    InputStream input = proxySocket.getInputStream();

                    // read the proxy reply up to the empty line, keeping the first line only
                    while (ctr2 < 2) {
                        // Carriage returns are ignored and ctr2 counts consecutive newlines, so
                        // the loop ends at the blank line. For example, the reply "X\r\n\r\n"
                        // stores X, the first newline sets done so later bytes are not kept, and
                        // the second newline makes ctr2 2. Bytes past the 200-byte buffer are
                        // dropped, and end of stream first raises an IOException.
                        int c = input.read();
                        if (c < 0)
                            throw new IOException(messages[8]);

                        if (c == '\n') {
                            done = true;
                            ctr2++;
                            if (b) {
                                ctr2 = 0;
                            }
                        }
                        else if (c != '\r') {
                            ctr2 = 0;
                            if (!done && ctr < b2.length)
                                b2[ctr++] = (byte)c;
                        }
                        if (b) {
                            break;
                        }
                    }

                    String proxy = null;
                    try {
                        proxy = new String(b2, 0, ctr, messages[2]);
                    }
                    catch (UnsupportedEncodingException e) {
                        proxy = new String(b2, 0, ctr);
                    }
                    // The lowercased first line must contain messages[7]; otherwise an IOException
                    // naming the proxy host and port is thrown.
                    if (proxy.toLowerCase().indexOf(messages[7]) == -1) {
                        throw new IOException(messages[4] + getProxyHost() + "" + getProxyPort());
                    }
                    // The factory is built once from the current key and trust managers and then
                    // reused, so stores loaded later do not reach it unless setSocketFactory
                    // replaces it.
                    if (socketFactory == null) {
                        try {
                            socketFactory = createSslContext().getSocketFactory();
                        }
                        catch (Exception e) {
                            throw new IOException(messages[10] + e.getMessage());
                        }
                    }
                    // wrap the current socket with an SSLSocket to create our tunnel
                    socket = (SSLSocket) socketFactory.createSocket(proxySocket, server, port, true);
                    if (!b)
                        break socketSetup;
                }
                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext().getSocketFactory();
                    }
                    catch (Exception e) {
                        throw new IOException(messages[10] + e.getMessage());
                    }
                }
                // no proxy, create a regular SSLSocket
                socket = (SSLSocket) socketFactory.createSocket(server, port);
            }

            // Listeners must be attached before startHandshake so they are told when this
            // handshake completes.
            for (int lcv = 0; lcv < handshakeListeners.size(); lcv++) {
                HandshakeCompletedListener listener = (HandshakeCompletedListener)handshakeListeners.get(lcv);
                ((SSLSocket)socket).addHandshakeCompletedListener(listener);
                if (b)
                    break;
            }

            SSLParameters sslParameters = ((SSLSocket)socket).getSSLParameters();
            // Turns on JSSE endpoint identification with the HTTPS algorithm, so the handshake
            // fails if the server certificate does not match the requested host.
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket)socket).setSSLParameters(sslParameters);
            ((SSLSocket)socket).startHandshake();
            // The streams and session are taken only after the handshake succeeds; if it throws,
            // these fields keep their earlier values.
            output = socket.getOutputStream();
            input  = socket.getInputStream();
            session = ((SSLSocket)socket).getSession();
        }
    }

    public SSLSession getSession2()  {
        return session;
    }

    public void addHandshakeListener(HandshakeCompletedListener listener) {
        synchronized (this) {
            handshakeListeners.addElement(listener);
        }
    }

    public void removeHandshakeListener(HandshakeCompletedListener listener) {
        handshakeListeners.removeElement(listener);
    }

    public void setSocketFactory(SSLSocketFactory f) {
        socketFactory = f;
    }

    public SSLSocketFactory getSocketFactory2() {
        return socketFactory;
    }

    public void setTrustStore(String path, String password) throws ProtocolException {
        loadTrustStore(path, password, defaultKeyStoreType);
    }

    /**
     * Records the path, password and type, using the default type when type is null. It then loads
     * the store file and builds trust managers with managerAlgorithmName. Any failure, including a
     * null password, is rethrown as a ProtocolException built from messages[14] and the caught
     * exception.
     */
    public void loadTrustStore(String path, String password, String type) throws ProtocolException {
        KeyStore trustedKeyStore;
        this.trustStorePath = path;
        this.trustStorePassword = password;
        this.trustStoreType = type;
        if (trustStoreType == null) {
            trustStoreType = defaultKeyStoreType;
        }
        try {
            trustedKeyStore = KeyStore.getInstance(trustStoreType);
            trustedKeyStore.load(
                    new FileInputStream(trustStorePath),
                    trustStorePassword.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(managerAlgorithmName);
            tmf.init(trustedKeyStore);
            this.trustManagers = tmf.getTrustManagers();
        }
        catch (Exception e) {
            throw new ProtocolException(messages[14], e);
        }
    }

    public void setKeyStore(String path, String password) throws ProtocolException {
        loadKeyStore(path, password, defaultKeyStoreType);
    }

    /**
     * Follows the same steps as loadTrustStore but builds key managers; the store password also
     * unlocks the private keys, so both must share one password.
     */
    public void loadKeyStore(String path, String password, String type) throws ProtocolException {
        boolean b = traceEnabled;

        this.keyStorePath = path;
        this.keyStorePassword = password;
        this.keyStoreType = type;
        if (keyStoreType == null) {
            keyStoreType = defaultKeyStoreType;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(
                    new FileInputStream(keyStorePath),
                    keyStorePassword.toCharArray());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(managerAlgorithmName);
            keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        }
        catch (Exception e) {
            throw new ProtocolException(messages[13], e);
        }
        if (Event.eventToggle) {
            traceEnabled = !b;
        }
    }

    /**
     * Initialising with a null KeyStore makes the factory use the JDK default trust store; any
     * failure returns null.
     */
    protected static TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a fresh context on each call from contextProtocol and the current manager arrays;
     * null arrays make SSLContext.init fall back to the installed provider defaults.
     */
    private SSLContext createSslContext() throws Exception {
        SSLContext sslc = SSLContext.getInstance(contextProtocol);
        sslc.init(keyManagers, trustManagers, new SecureRandom());

        return sslc;
    }

    private static char[] prepareChars(String s) {
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] = (char)(array[0] ^ 'p');
        }
        return array;
    }


    /**
     * Works in place: each character is XORed with a key chosen by its position modulo 5, and the
     * result is interned; prepareChars first flips a lone character with 'p'.
     */
    private static String decodeString(char[] s) {
        int len = s.length;
        char[] chars = s;
        for (int lcv = 0; lcv < len; lcv++) {
            int key = 'p';
            switch (lcv%5) {
                case 0:
                    key = 'p';
                    break;
                case 1:
                    key = 'V';
                    break;
                case 2:
                    key = 'l';
                    break;
                case 3:
                    key = '@';
                    break;
                case 4:
                    key = 'p';
                    break;
            }
            s[lcv] = (char)(chars[lcv] ^ key);
        }
        return new String(s).intern();
    }

    static {
        // Runs after the messages block and before any instance exists, so the field initialisers
        // for contextProtocol, managerAlgorithmName and the store types read these decoded values
        // instead of null.
        String[] arr2 = new String[3];
        arr2[0] = "";
        arr2[1] = "";
        defaultKeyStoreType = decodeString(prepareChars(arr2[0]));
        arr2[2] = "";
        managerAlgorithm = decodeString(prepareChars(arr2[1]));
        sslProtocol = decodeString(prepareChars(arr2[2]));
    }
}
