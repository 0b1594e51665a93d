/*
 * Adapts an FtpResourceDescriptor to the six-column ResourceRow shape used for table rows. Each
 * column getter reads one descriptor property: name, host, port, connection type, username and the
 * passive flag. The wrapped descriptor is fixed at construction, and getDescriptor returns it as
 * it is.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceInfo
        implements ResourceRow {

    private final FtpResourceDescriptor descriptor;
    private static final String passiveText = xorDecode(toXorChars(""));

    public FtpResourceInfo(final FtpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getFirstColumnValue() {
        return descriptor.getName();
    }

    public String getSecondColumnValue() {
        return descriptor.getHost();
    }

    public String getThirdColumnValue() {
        // Converts the port to its decimal text, so 21 becomes "21".
        return Integer.toString(descriptor.getPort());
    }

    public String getFourthColumnValue() {
        return descriptor.getConnectionType();
    }

    public String getFifthColumnValue() {
        return descriptor.getUsername();
    }

    public String getSixthColumnValue() {
        // Shows the class-level passive label when passive is set and an empty string otherwise,
        // which leaves the cell blank.
        return descriptor.getPassive() ? passiveText : "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }
    
    private static char[] toXorChars(String text) {
        char[] original = text.toCharArray();
        // A single-character input gets an extra XOR with 116 here, and xorDecode then applies 13
        // at index 0, a net XOR of 121.
        if (original.length == 1) {
            original[0] ^= (116 & 0xFF);
        }
        return original;
    }

    private static String xorDecode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        // Walks the array once and XORs each character in place with the key for its index modulo
        // 5, so index 5 reuses the index-0 key 13.
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 13;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 20;
                break;
            default:
                key = 116;
                break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buf).intern();
    }
}
