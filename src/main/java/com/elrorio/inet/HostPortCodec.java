package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Formats an {@link EncodedData} endpoint as the file transfer protocol writes it
 * (<code>h1,h2,h3,h4,p1,p2</code>: the address bytes, then the port's high and low byte) and
 * parses it back.
 */
public final class HostPortCodec {

    private static final String SEPARATOR = ",";

    private HostPortCodec() {
    }

    public static String encode(EncodedData data) {
        StringBuffer buffer = new StringBuffer();
        byte[] address = data.getAddress();
        for (int i = 0; i < address.length; i++) {
            buffer.append(address[i] & 0xFF).append(SEPARATOR);
        }
        // Example: port 5001 is written as 19,137, since 19 * 256 + 137 = 5001.
        buffer.append((data.getPort() >> 8) & 0xFF).append(SEPARATOR).append(data.getPort() & 0xFF);
        return buffer.toString();
    }

    public static EncodedData decode(String text) {
        String[] tokens = StringTools.split(text.trim(), SEPARATOR, false);
        // Exactly six fields are required: four address bytes and two port bytes.
        Assert.areEqual(tokens.length, 6L, text);
        byte[] address = new byte[4];
        for (int i = 0; i < address.length; i++) {
            // Values above 127 wrap into negative bytes, which encode writes back as unsigned.
            address[i] = (byte)Integer.parseInt(tokens[i].trim());
        }
        // Rebuilds the port as high * 256 + low, the inverse of encode.
        int port = (Integer.parseInt(tokens[4].trim()) << 8) | Integer.parseInt(tokens[5].trim());
        return new EncodedData(address, port);
    }
}
