/*
 * Adapts an SftpResourceDescriptor to the six-column ResourceRow view. In order, the columns show
 * the name, the host, the port as decimal text, a fixed string built at class load, the username,
 * and an empty sixth cell. The descriptor must be non-null and is returned as stored by
 * getDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class SftpResourceInfo implements ResourceRow {

    private final SftpResourceDescriptor descriptor;

    private static final String defaultValue = decode(toXorChars(""));

    public SftpResourceInfo(SftpResourceDescriptor descriptor) {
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
        // Port is rendered in decimal, so a port of 22 becomes the text 22.
        return Integer.toString(descriptor.getPort());
    }

    public String getFourthColumnValue() {
        return defaultValue;
    }

    public String getFifthColumnValue() {
        return descriptor.getUsername();
    }

    public String getSixthColumnValue() {
        return "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 18);
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5 and interns the
     * result.
     */
    private static String decode(final char[] arr) {
        for(int i=0, len=arr.length;i<len;i++)
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 34 : i % 5 == 1 ? 70 : i % 5 == 2 ? 10 : i % 5 == 3 ? 12 : 18));
        return new String(arr).intern();
    }
}
