/*
 * Presents an FTP service descriptor as a ServiceInfo entry: the host is the display name, the
 * port is the group name, and the name is a fixed prefix followed by the descriptor type. It also
 * decides whether a key alias may use the service and whether a host and port match the service's
 * binding. Two fixed labels are rebuilt at class load through decodeChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

class FtpServiceItem implements ServiceInfo {
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
    private final FtpServiceDescriptor descriptor;

    public FtpServiceItem(FtpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        // labels[0] is the prefix, and the descriptor type is appended after it.
        return new StringBuffer().append(labels[0]).append(descriptor.getType()).toString();
    }

    public String getDisplayName() {
        return descriptor.getHost();
    }

    public String getGroupName() {
        // The port is shown as its decimal string, so port 21 groups under "21".
        return Integer.toString(descriptor.getPort());
    }

    public String getDescription() {
        return "";
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    /**
     * This is true only when the descriptor type differs from labels[1] and the alias equals the
     * descriptor's key alias exactly; a null keyAlias throws NullPointerException once the type
     * check passes.
     */
    public boolean isAllowed(String keyAlias) {
        return !descriptor.getType().equals(labels[1]) && keyAlias.equals(descriptor.getKeyAlias());
    }

    public boolean isAllowedOnPort(String anyHost, int port) {
        // InetTools.sameBinding makes the comparison, with the caller's host and port first and
        // the descriptor's host and port second.
        return InetTools.sameBinding(anyHost, port, descriptor.getHost(), descriptor.getPort());
    }

    private static char[] decodeChars(String key) {
        char[] c = key.toCharArray();
        if (c.length == 1) {
            c[0] ^= 5;
        }
        return c;
    }
    
    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decodeString(char[] value) {
        // The XOR value depends on the index modulo 5, so index 3 uses 0x61 and index 5 goes back
        // to 0xa.
        for (int i = 0, c = value.length; i < c; i++) {
            switch (i % 5) {
                case 0:
                    value[i] ^= 0xa;
                    continue;
                case 3:
                    value[i] ^= 0x61;
                    continue;
                case 1:
                    value[i] ^= 0x69;
                    continue;
                case 4:
                    value[i] ^= 0x5;
                    continue;
                case 2:
                    value[i] ^= 0x44;
                    continue;
                default:
                    value[i] ^= 0x5;
                    continue;
            }
        }
        return (new String(value)).intern();
    }
}
