/*
 * Models an authentication request message of type 50 carrying a user name, a service name, a
 * method name and opaque method-specific bytes. readFrom parses three length-prefixed strings and
 * then takes the remaining bytes as the specific data. writeTo emits the inherited part first and
 * then the same layout, so the two methods must stay in step field by field. The user string is
 * converted with one charset name from the strings table, and the service and method strings with
 * another.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthenticationRequest extends AbstractMessage {

    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] specificData;


    /**
     * Reads the fields in the same order writeTo writes them after super.writeTo: user, service,
     * method, then the unprefixed remainder.
     */
    public static AuthenticationRequest readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        String user = new String(ByteBlock.readPrefixedBytes(inputStream), strings[5]);
        String service = new String(ByteBlock.readPrefixedBytes(inputStream), strings[4]);
        String method = new String(ByteBlock.readPrefixedBytes(inputStream), strings[4]);
        // The specific data has no length prefix, so its size is whatever available() reports as
        // still readable; a report of zero gives an empty array.
        byte[] specificData = new byte[inputStream.available()];
        ByteStreamReader.readFully(specificData, inputStream);

        return new AuthenticationRequest(user, service, method, specificData);
    }

    public AuthenticationRequest(String user, String service, String method, byte[] specificData) {
        super(TYPE);

        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(specificData);

        this.user = user;
        this.service = service;
        this.method = method;
        this.specificData = specificData;
    }


    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this message and what
     * writeTo sends.
     */
    public byte[] getSpecificData() {
        return specificData;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writePrefixedBytes(user.getBytes(strings[5]), out);
        ByteBlock.writePrefixedBytes(service.getBytes(strings[4]), out);
        ByteBlock.writePrefixedBytes(method.getBytes(strings[4]), out);

        // Written raw after the strings, which is why readFrom treats everything left on the
        // stream as specific data.
        out.write(specificData);
    }

    /**
     * Lists the user, service and method under fixed labels; the specific data is left out of the
     * text.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[3]);
        buffer.append(strings[2]).append(user);
        buffer.append(strings[0]).append(service);
        buffer.append(strings[1]).append(method);
        return buffer.toString();
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        // Only a single-character input is altered here; longer inputs reach decryptString
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, so the key sequence
     * repeats every five characters, and interns the result so equal texts share one instance.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Built once during class initialisation; the indexes used above pick the charset names and
     * the toString labels.
     */
    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))
    };
}
