/*
 * Exposes a classpath resource as a read-only DataSource. Reads go through
 * Class.getResourceAsStream, resolved against the runtime class, and any request for an output
 * stream throws IOException.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>ResourceSource</code>, specifies read-only resource-based {@link DataSource}.
 */
public class ResourceSource implements DataSource {

    public ResourceSource(String resourceName) {
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public boolean isAvailable() {
        try {
            // Availability is probed by opening and closing the resource. For a missing resource
            // getResourceAsStream returns null, so close throws NullPointerException, which the
            // catch turns into false.
            getInputStream().close();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public InputStream getInputStream() throws IOException {
        // A name without a leading slash is resolved relative to the package of the runtime class;
        // when nothing is found the result is null rather than an exception.
        return getClass().getResourceAsStream(this.resourceName);
    }

    public OutputStream getOutputStream() throws IOException {
        // Writes are refused on every call, which makes this source read-only.
        throw new IOException(labels[1]);
    }

    public String toString() {
        Object[] params = {labels[0], this.resourceName, "\'", ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).append(params[3]).toString();
    }

    private final String resourceName;

    static {
        String label = decodeText(toKeyChars(""));
        String label1 = decodeText(toKeyChars(""));
        labels = new String[]{label, label1};
    }

    private static final String[] labels;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        // Only a one-character seed is altered before decoding.
        if (result.length == 1) result[0] ^= 62;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            // Each character is XORed with one of five constants by index modulo 5, so index 3
            // uses 121.
            switch (i % 5) {
                case 0:
                    c ^= 51;
                    break;
                case 1:
                    c ^= 99;
                    break;
                case 2:
                    c ^= 59;
                    break;
                case 3:
                    c ^= 121;
                    break;
                default:
                    c ^= 62;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

}
