/*
 * Converts an endpoint to and from a comma-separated list of decimal numbers: family name, address
 * length, address bytes, port length and port bytes. format always writes a two-byte port, while
 * parse accepts any port length and checks the token count at each stage.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Formats an {@link Ipv4Endpoint} as the long port commands write it
 * (<code>af,hal,h1,...,pal,p1,p2</code>: family, address length and bytes, port length and bytes)
 * and parses it back.
 */
public final class Ipv4Formatter {

    private static final String SEPARATOR = ",";

    private Ipv4Formatter() {
    }

    public static String format(Ipv4Endpoint endpoint) {
        StringBuffer buffer = new StringBuffer();
        byte[] address = endpoint.getAddress();
        buffer.append(endpoint.getMode().getName()).append(SEPARATOR).append(address.length);
        for (int i = 0; i < address.length; i++) {
            // Masking prints each byte unsigned: a byte of -64 is written as 192.
            buffer.append(SEPARATOR).append(address[i] & 0xFF);
        }
        buffer.append(SEPARATOR).append(2);
        buffer.append(SEPARATOR).append((endpoint.getPort() >> 8) & 0xFF);
        buffer.append(SEPARATOR).append(endpoint.getPort() & 0xFF);
        return buffer.toString();
    }

    public static Ipv4Endpoint parse(String text) {
        String[] tokens = StringTools.split(text.trim(), SEPARATOR, false);
        Assert.greaterOrEqual(tokens.length, 2L, text);
        TransferMode mode = TransferMode.fromName(tokens[0].trim());
        int index = 1;
        byte[] address = new byte[Integer.parseInt(tokens[index++].trim())];
        // Requires room for the address bytes plus the port length token; the exact total is
        // checked once the port length is known.
        Assert.greaterOrEqual(tokens.length, index + address.length + 1L, text);
        for (int i = 0; i < address.length; i++) {
            address[i] = (byte)Integer.parseInt(tokens[index++].trim());
        }
        int portLength = Integer.parseInt(tokens[index++].trim());
        Assert.areEqual(tokens.length, (long)(index + portLength), text);
        int port = 0;
        for (int i = 0; i < portLength; i++) {
            // Port bytes are joined high byte first: tokens 31 and 144 give 31 << 8 | 144 = 8080.
            port = (port << 8) | Integer.parseInt(tokens[index++].trim());
        }
        return new Ipv4Endpoint(address, port, mode);
    }
}
