/*
 * Describes an FTP endpoint by host, port, connection type and key alias. Each setter checks its
 * value through Assert before storing it, so the full constructor stops at the first bad argument.
 * The no-argument constructor leaves every field unset, and the getters then return defaults.
 * Equality uses only the effective host and port, and ignores type and key alias.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

    public static final int DEFAULT_PORT = 21;

    public static final String REGULAR = decodeString(toCharArrayXor(""));
	public static final String EXPLICIT_SSL = decodeString(toCharArrayXor(""));
    public static final String FORCED_SSL = decodeString(toCharArrayXor(""));
    public static final String IMPLICIT_SSL = decodeString(toCharArrayXor(""));
    public static final String DEFAULT_TYPE = decodeString(toCharArrayXor(""));

    /**
     * setType accepts a type only if it is contained in this array.
     */
    public static final String[] SUPPORTED_TYPES = {DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};

    private String host;
    private int port;
    private String type;
    private String keyAlias;

    public FtpServiceDescriptor(String host, int port, String type, String keyAlias) {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor() {
    }

    public String getHost() {
        // An unset host reads as a fixed message entry, never as null.
        return host != null ? host : messages[1];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // Zero means unset, because setPort never stores a value below 1; a default-constructed
        // descriptor reports 21.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 or 70000 are rejected before the
        // field changes.
        Assert.inRangeInclusive(port, 1L, 65535L, messages[0]);
        this.port = port;
    }

    public String getType() {
        return type != null ? type : DEFAULT_TYPE;
    }

    public void setType(String type) {
        Assert.isContained(type, SUPPORTED_TYPES, messages[0]);
        this.type = type;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        FtpServiceDescriptor that = (FtpServiceDescriptor) obj;
        // Both sides are read through the getters, so an unset port compares as 21; whether the
        // two host/port pairs match is decided by InetTools.sameBinding.
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        return result;
    }

    public String toString() {
        return messages[2];
    }

    private static final String[] messages = new String[]{
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    /**
     * Only a one-character input gets an extra XOR with a fixed character; empty or longer inputs
     * pass through unchanged.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        if (charsCount == 1) {
            chars[0] = (char)(chars[0] ^ '1');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 28; break;
                case 1: ch2 = 119; break;
                case 2: ch2 = 120; break;
                case 3: ch2 = 79; break;
                default: ch2 = 49; break;
            }
            // The array is overwritten in place, so the caller's array holds the result as well as
            // the new String.
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        // Interning makes equal constants share one String instance.
        return s.intern();
    }
}
