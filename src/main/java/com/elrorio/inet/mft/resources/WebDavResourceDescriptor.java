/*
 * A mutable bean describing a WebDAV endpoint: name, host, port, path, domain, credentials, SSL
 * flag and log directory. The full and copy constructors go through the setters, so name and host
 * must be valid strings and the port must lie in 1..65535. The no-argument constructor leaves
 * everything at its default. equals and hashCode use name, path, domain, username and password,
 * and getTimeToLive always returns null.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {

    /**
     * Validation runs in setter order (name, then host, then port), which decides which check
     * fails first; path, domain, credentials, flags and log directory are not validated.
     */
    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username,
                                    String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        setName(name);
        setHost(host);
        setPort(port);
        setPath(path);
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        setUseSsl(useSsl);
        setUsingCredentials(usingCredentials);
        setLogDirectory(logDirectory);
    }

    /**
     * Copies all ten values through the validating full constructor, so the copy is checked again.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor webDavResourceDescriptor) {
        this(webDavResourceDescriptor.getName(), webDavResourceDescriptor.getHost(), webDavResourceDescriptor.getPort(),
                webDavResourceDescriptor.getPath(), webDavResourceDescriptor.getDomain(), webDavResourceDescriptor.getUsername(),
                webDavResourceDescriptor.getPassword(), webDavResourceDescriptor.getUseSsl(), webDavResourceDescriptor.getUsingCredentials(),
                webDavResourceDescriptor.getLogDirectory());
    }

    /**
     * Runs no setter, so all strings are null, the port is 0 and both flags are false.
     */
    public WebDavResourceDescriptor() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        // The text constant serves as the assertion message; for example, port 443 passes and
        // 70000 is rejected.
        Assert.inRangeInclusive(port, 1L, 65535L, text);
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    /**
     * A null or empty path is accepted; WebDavResourceFactory.createUrl leaves the path out of the
     * URL unless it is a valid string.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * WebDavResourceFactory appends the domain to the username when it builds the login string.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    /**
     * The factory's createUrl uses this flag to choose between its two scheme strings.
     */
    public void setUseSsl(boolean ssl) {
        useSsl = ssl;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    @Override
    public String getLogDirectory() {
        return logDirectory;
    }

    @Override
    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    @Override
    public Long getTimeToLive() {
        // Always null, because this descriptor stores no time-to-live.
        return null;
    }

    /**
     * Returns an independent descriptor built by the copy constructor, with the same validation
     * applied.
     */
    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    @Override public String toString() {
        return name;
    }

    /**
     * Compares name, path, domain, username and password, so host, port, the SSL flag,
     * usingCredentials and the log directory do not affect equality; only password is compared
     * null-safely.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;

        if (!name.equals(that.name)) {
            return false;
        }
        if (!path.equals(that.path)) {
            return false;
        }
        if (!domain.equals(that.domain)) {
            return false;
        }
        if (!username.equals(that.username)) {
            return false;
        }
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }

        return true;
    }

    /**
     * Built from the same five fields as equals with multiplier 31 and 0 for a null password, so
     * equal descriptors hash alike.
     */
    @Override public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + domain.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    /**
     * Declared after the methods; each field is written only by its setter, or left at its default
     * by the no-argument constructor.
     */
    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;

    /**
     * The port assertion message, computed once at class load.
     */
    private static final String text = decode(prepare(""));

    // Restores the masked string constant.
    private static char[] prepare(String s) {
        // Only a one-character input has its single char XORed before decode; all other lengths
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    /**
     * Same position-cyclic XOR scheme with this class's own masks; for example, index 4 uses mask
     * 108.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
