/*
 * Holds the connection settings for one SFTP endpoint as a mutable bean: name, host, port,
 * credentials, key reference, timeout, log directory and time-to-live. The full and copy
 * constructors both run through the setters. Name and host must therefore pass
 * Assert.isValidString, the port must lie in 1..65535 and the timeout must be non-negative. The
 * no-argument constructor skips all of these checks. equals and hashCode share one identity (name,
 * username, password, key), and the public static skipDirectoryCheck flag is read by both resource
 * factories when they create log directories.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor {

    private String  name;
    private String  host;
    private int     port;
    private String  username;
    private String  password;
    private boolean usingCredentials;
    private long    timeout;
    private String  key;
    private String  logDirectory;
    /**
     * A boxed Long, so it can be null; getTimeToLive returns it unchanged.
     */
    private Long timeToLive;

    /**
     * Assertion messages for the setters: index 1 for the port check and index 0 for the timeout
     * check, each built once at class load by prepare and then decode.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    /**
     * Assigns through the setters rather than the fields, so construction gets the same validation
     * as later updates; the first failing setter aborts it, e.g. port 0 is rejected before
     * username is ever set.
     */
    public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        setName(name);
        setHost(host);
        setPort(port);
        setUsername(username);
        setPassword(password);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    /**
     * Copies every value through the validating full constructor, so the copy is checked again;
     * strings and the Long are shared references, which is harmless because they are immutable.
     */
    public SftpResourceDescriptor(SftpResourceDescriptor sftpResourceDescriptor) {
        this(sftpResourceDescriptor.getName(), sftpResourceDescriptor.getHost(), sftpResourceDescriptor.getPort(), sftpResourceDescriptor.getUsername(), sftpResourceDescriptor.getPassword(), sftpResourceDescriptor.getUsingCredentials(), sftpResourceDescriptor.getTimeout(), sftpResourceDescriptor.getKey(), sftpResourceDescriptor.getLogDirectory(), sftpResourceDescriptor.getTimeToLive());
    }

    /**
     * Leaves every field at its Java default (null strings, port 0, timeout 0, null time-to-live)
     * without running any setter check.
     */
    public SftpResourceDescriptor() {
    }

    @Override public String getName() {
        return name;
    }

    @Override public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    @Override public String getHost() {
        return host;
    }

    @Override public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    @Override public int getPort() {
        return port;
    }

    @Override public void setPort(int port) {
        // The port is widened to long for an inclusive range check: 1 and 65535 pass, while 0 and
        // 65536 are rejected.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[1]);
        this.port = port;
    }

    @Override public String getUsername() {
        return username;
    }

    @Override public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    @Override public String getPassword() {
        return password;
    }

    @Override public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Zero is accepted; any negative timeout fails the assertion.
        Assert.greaterOrEqual(timeout, 0L, strings[0]);
        this.timeout = timeout;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override public String getLogDirectory() {
        return logDirectory;
    }

    @Override public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    @Override public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Returns an independent descriptor built by the copy constructor, so later setter calls on
     * either object do not affect the other.
     */
    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    @Override public String toString() {
        return name;
    }

    /**
     * Equality covers only name, username, password and key, so descriptors that differ only in
     * host, port, timeout, log directory or time-to-live compare equal; password and key are
     * compared null-safely, name and username are dereferenced directly.
     */
    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SftpResourceDescriptor that = (SftpResourceDescriptor) o;

        if (!name.equals(that.name)) {
            return false;
        }
        if (!username.equals(that.username)) {
            return false;
        }
        if (password != null ? !password.equals(that.password) : that.password != null) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same four fields as equals with the multiply-by-31 scheme, a null password or
     * key contributing 0, so equal descriptors always hash alike.
     */
    @Override public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    /**
     * Global mutable switch read by SftpResourceFactory and WebDavResourceFactory: when true, a
     * log directory they have just created is also required to be a directory, while an existing
     * path is checked either way.
     */
    public static boolean skipDirectoryCheck = false;

    // Restores the masked string constants.
    private static char[] prepare(String s) {
        // Only a one-character input has its single char XORed before decode; empty or longer
        // inputs pass through unchanged, and an empty input yields an empty array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its position modulo 5, so positions 0, 5
     * and 10 share a mask; for example, index 7 gives 7 % 5 = 2 and mask 56.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 86;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
