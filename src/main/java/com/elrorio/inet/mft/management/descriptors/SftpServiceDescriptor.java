/*
 * Holds the connection settings of an SFTP transport service: host, port, authentication type and
 * key alias. Each value passes through a checking setter, and each getter returns a fallback while
 * the field is unset. The four-argument constructor sends every value through those setters, so it
 * enforces the same checks. The no-argument constructor leaves all fields unset. Equality and
 * hashing use only the effective host and port, so descriptors that differ only in authentication
 * type or key alias are equal.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor implements TransportServiceDescriptor {
    public static final int DEFAULT_PORT = 22;
    public static final String PWD_OR_PK_AUTH = decode(unmask(""));
    public static final String DEFAULT_AUTH = decode(unmask(""));
    public static final String PK_AUTH = decode(unmask(""));
    public static final String PWD_AND_PK_AUTH = decode(unmask(""));
    public static final String PASSWORD_AUTH = decode(unmask(""));
    private static final String[] strings = {decode(unmask("")), decode(unmask("")), decode(unmask(""))};

    /**
     * Lists four of the five authentication constants; PASSWORD_AUTH is not included, so
     * setAuthenticationType does not accept it.
     */
    public static final String[] SUPPORTED_TYPES = new String[] {DEFAULT_AUTH, PK_AUTH, PWD_OR_PK_AUTH, PWD_AND_PK_AUTH};
    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;

    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        setHost(host);
        setPort(port);
        setAuthenticationType(authenticationType);
        setKeyAlias(keyAlias);
    }

    public SftpServiceDescriptor() {
    }

    public String getHost() {
        // An unset host reads as strings[1] rather than null, so equals and hashCode always get a
        // non-null host from this getter.
        return host != null ? host : strings[1];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // A port of 0, which the no-argument constructor leaves in place, reads as DEFAULT_PORT,
        // so an unset descriptor reports 22.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        // The range check is inclusive at both ends: 1 and 65535 pass, while 0 and 65536 are
        // rejected before the field is assigned.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[0]);
        this.port = port;
    }

    public String getAuthenticationType() {
        return authenticationType != null ? authenticationType : DEFAULT_AUTH;
    }

    public void setAuthenticationType(String authenticationType) {
        // Only values found in SUPPORTED_TYPES are stored, so a value that fails the check leaves
        // the previous type unchanged.
        Assert.isContained(authenticationType, SUPPORTED_TYPES, strings[0]);
        this.authenticationType = authenticationType;
    }

    public String getKeyAlias() {
        return keyAlias != null ? keyAlias : "";
    }

    public void setKeyAlias(String keyAlias) {
        Assert.isValidString(keyAlias);
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        SftpServiceDescriptor that = (SftpServiceDescriptor) o;
        // Compares the effective host and port through InetTools.sameBinding, so an unset port and
        // an explicit 22 give the same result.
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        // Combines the host hash with the effective port as 31 * hostHash + port; an unset port
        // contributes 22, matching what getPort reports.
        int result = getHost().hashCode();
        result = 31 * result + getPort();
        return result;
    }

    public String toString() {
        // Every instance returns the same fixed text, whatever its field values are.
        return strings[2];
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here, by a single XOR. Longer inputs go to decode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys, chosen by its index mod 5. The result is
        // interned, so equal constants share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 71; break;
                case 1: key = 55; break;
                case 2: key = 100; break;
                case 3: key = 81; break;
                default: key = 81; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
