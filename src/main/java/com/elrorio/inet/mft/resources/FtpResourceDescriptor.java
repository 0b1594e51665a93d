/*
 * Holds the settings for one FTP endpoint: host, port, connection type, credentials, passive mode,
 * timeout, key alias, log directory and an optional time to live. The full constructor sends every
 * value through the setters, so the name, host, port, timeout and connection-type checks all run.
 * The no-argument constructor skips those checks and leaves the fields at their defaults. The copy
 * constructor and copy() rebuild a descriptor through the full constructor. Equality and hash code
 * use only the name, username and password, so two descriptors that differ only in host or port
 * compare equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor implements RemoteResourceDescriptor {

    public static final String REGULAR = decode(unmask(""));
    public static final String EXPLICIT_SSL = decode(unmask(""));
    public static final String IMPLICIT_SSL = decode(unmask(""));
    /**
     * These are the only values setConnectionType accepts; FtpResourceFactory compares against its
     * own strings to choose a client kind.
     */
    public static final String[] ALL_TYPES = new String[]{REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};

    /**
     * This list view of ALL_TYPES is used for the membership test; because it holds no null, a
     * null connection type fails the check in setConnectionType.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    /**
     * A null value means the resource never expires; FileTransferResource subtracts 2000 ms from
     * any value set here.
     */
    private Long timeToLive;

    /**
     * Holds the failure messages for the port, timeout and connection-type checks, in that order.
     */
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};


    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password,
                                 boolean passive, boolean usingCredentials, long timeout, String key, String logDirectory, 
                                 Long timeToLive) {

        setName(name);
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setPassive(passive);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    /**
     * Reads through getConnectionType, so a source whose type was never set (the no-argument
     * constructor) yields a copy typed REGULAR.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor aFtpResourceDescriptor) {
        this(aFtpResourceDescriptor.getName(), aFtpResourceDescriptor.getHost(), aFtpResourceDescriptor.getPort(),
                aFtpResourceDescriptor.getConnectionType(), aFtpResourceDescriptor.getUsername(),
                aFtpResourceDescriptor.getPassword(), aFtpResourceDescriptor.getPassive(),
                aFtpResourceDescriptor.getUsingCredentials(), aFtpResourceDescriptor.getTimeout(),
                aFtpResourceDescriptor.getKey(), aFtpResourceDescriptor.getLogDirectory(),
                aFtpResourceDescriptor.getTimeToLive());
    }

    public FtpResourceDescriptor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        Assert.isValidString(aName);
        name = aName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String aHost) {
        Assert.isValidString(aHost);
        host = aHost;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int aPort) {
        // The port is checked against the inclusive range 1 to 65535 using the first message.
        Assert.inRangeInclusive(aPort, 1L, 65535L, strings[0]);
        port = aPort;
    }

    public String getConnectionType() {
        // A null type can only remain from the no-argument constructor, because the setter rejects
        // null; this getter then reports REGULAR.
        return null != connectionType ? connectionType : REGULAR;
    }

    public void setConnectionType(String aConnectionType) {
        // The list test uses equals, so a string equal to one of the three constants passes even
        // if it is a different instance.
        Assert.isTrue(ALL_TYPES_LIST.contains(aConnectionType), strings[2]);
        connectionType = aConnectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        username = aUsername;
    }

    /**
     * Specifies whether a username/password pair should be used
     * for connecting to the FTP resource.
     *
     * @return <code>true</code> if login with username/password credentials should be attempted,
     *         <code>false</code> if no login should be attempted.
     */
    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    /**
     * Specifies whether a username/password pair should be used
     * for connecting to the FTP resource.
     */
    public void setUsingCredentials(boolean theFlag) {
        usingCredentials = theFlag;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        password = aPassword;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long aTimeout) {
        // Zero is accepted; FtpResourceFactory later casts this long to int when it applies the
        // timeout.
        Assert.greaterOrEqual(aTimeout, 0L, strings[1]);
        timeout = aTimeout;
    }

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean aPassive) {
        passive = aPassive;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String aKey) {
        key = aKey;
    }

    public boolean isRegular() {
        // This compares the raw field rather than getConnectionType, so a descriptor whose type
        // was never set returns false here even though the getter reports REGULAR.
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL() {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL() {
        return IMPLICIT_SSL.equals(connectionType);
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String aDirectory) {
        logDirectory = aDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long aLong) {
        timeToLive = aLong;
    }

    /**
     * Creates a copy of this descriptor.
     *
     * @return duplicate of this object.
     */
    public RemoteResourceDescriptor copy() {
        // The copy goes through the full constructor, so every value passes through the setters'
        // checks again.
        return new FtpResourceDescriptor(this);
    }

    public boolean equals(Object aObject) {
        if (this == aObject) return true;
        if (aObject == null || getClass() != aObject.getClass()) return false;

        FtpResourceDescriptor that = (FtpResourceDescriptor) aObject;

        // The name is dereferenced directly, so it must be set before equals is called on this
        // side; username and password are compared null-safely.
        if (!name.equals(that.name)) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;

        return true;
    }

    public String toString() {
        return name;
    }

    public int hashCode() {
        // Uses the same three fields as equals, with a null username or password adding 0, so
        // equal descriptors hash alike.
        int result = name.hashCode();
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] unmask(String s) {
        // Only a one-character input gets an extra XOR with a fixed value; empty or longer inputs
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant: XOR with a rotating key.
     */
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, and the decoded string
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
