/*
 * A mutable record of a proxy server. Host and port are set at construction, user name and
 * password only together through setCredentials, and the type on its own.
 */
package com.elrorio.inet.io;

/**
 * Proxy server through which connections are made: host, port, credentials and proxy type.
 */
public class ProxySettings {

    private String host;

    private int port;

    private String username;

    private String password;

    private String type;

    public ProxySettings(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Copies every field, so ProxyAdapter can keep and hand out its own instances. other must not
     * be null.
     */
    public ProxySettings(ProxySettings other) {
        this(other.host, other.port);
        this.username = other.username;
        this.password = other.password;
        this.type = other.type;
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

    public String getPassword() {
        return password;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getType() {
        return type;
    }

    /**
     * If the type stays null, ProxyAdapter does not apply it.
     */
    public void setType(String type) {
        this.type = type;
    }
}
