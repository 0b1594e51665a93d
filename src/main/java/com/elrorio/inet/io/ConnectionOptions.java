/*
 * Holds the settings of a secure shell connection and turns them into the two things a connection
 * needs: socket parameters with timeouts and proxy from getConnectionParameters, and login
 * credentials from getConnectionSettings. The port defaults to 22 and the three timeouts to the
 * infinite value until they are set. The copy constructor lets one set of options serve as the
 * template for another.
 */
package com.elrorio.inet.io;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/**
 * Where and as whom a secure shell client connects: host, port, user name, password or private
 * key file, time-outs and proxy.
 */
public class ConnectionOptions {

    public static final int DEFAULT_PORT = 22;

    private String host;

    private int port = DEFAULT_PORT;

    private String username;

    private String password;

    private File privateKey;

    private KeyPair keyPair;

    private int connectTimeout = ConnectionParameters.INFINITE_TIMEOUT;

    private int readTimeout = ConnectionParameters.INFINITE_TIMEOUT;

    private int writeTimeout = ConnectionParameters.INFINITE_TIMEOUT;

    private ProxyConfig proxyConfig;

    public ConnectionOptions() {
    }

    /**
     * Copies every field by reference, so the copy shares the key file, key pair and proxy
     * configuration objects with the original. other must not be null.
     */
    public ConnectionOptions(ConnectionOptions other) {
        Assert.notNull(other);
        this.host = other.host;
        this.port = other.port;
        this.username = other.username;
        this.password = other.password;
        this.privateKey = other.privateKey;
        this.keyPair = other.keyPair;
        this.connectTimeout = other.connectTimeout;
        this.readTimeout = other.readTimeout;
        this.writeTimeout = other.writeTimeout;
        this.proxyConfig = other.proxyConfig;
    }

    public ConnectionOptions(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    public ConnectionOptions(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * Uses the default port. When credentials are built, the password given here also unlocks the
     * private key.
     */
    public ConnectionOptions(String host, String username, String password, File privateKey) {
        this(host, username, password);
        this.privateKey = privateKey;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivateKey(File privateKey) {
        this.privateKey = privateKey;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }

    /**
     * Parameters of the socket connection.
     */
    public ConnectionParameters getConnectionParameters() {
        // The connect timeout goes into the constructor and the read timeout becomes the socket
        // timeout. A proxy, if one is set, then adds its own settings to the same parameters.
        ConnectionParameters parameters = new ConnectionParameters(host, port, connectTimeout);
        parameters.setSoTimeout(readTimeout);
        if (proxyConfig != null) {
            proxyConfig.configure(parameters);
        }
        return parameters;
    }

    /**
     * Credentials: the user name with the password, or with the key pair given or read from the
     * private key file (the password then unlocks the key file).
     */
    public ConnectionSettings getConnectionSettings() throws IOException {
        KeyPair keyPair = this.keyPair;
        // A key pair set directly wins over the key file, which is read only when no pair is set.
        if (keyPair == null && privateKey != null) {
            try {
                // A null password is replaced before loading, so the loader never receives null.
                keyPair = new KeyPairLoader().loadKeyPair(privateKey, password != null ? password : "");
            } catch (IOException e) {
                // IOExceptions pass through unchanged. Any other loader failure becomes an
                // IOException carrying only its message.
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        // With a key pair the password is dropped: a key file plus a password gives settings with
        // the user name and the pair, and a null password. With no key, the password is passed on
        // as it is.
        return new ConnectionSettings(username, keyPair != null ? null : password, keyPair);
    }
}
