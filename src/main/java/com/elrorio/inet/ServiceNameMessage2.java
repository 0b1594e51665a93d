package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a service name.
 */
public class ServiceNameMessage2 extends AbstractMessage {

    public static final int VERSION = 5;

    private final String serviceName;
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    public static ServiceNameMessage2 readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);

        final byte[] bytes = ByteBlock.readPrefixedBytes(inputStream);
        final String serviceName = new String(bytes, strings[0]);
        return new ServiceNameMessage2(serviceName);
    }

    public static AbstractMessage readFrom(DataReader reader) throws IOException {
        Assert.notNull(reader);
        final String serviceName = reader.readString();
        return new ServiceNameMessage2(serviceName);
    }

    public ServiceNameMessage2(String serviceName) {
        super(VERSION);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        byte[] bytes = serviceName.getBytes(strings[0]);
        ByteBlock.writePrefixedBytes(bytes, output);
    }

    public void writeTo(StreamWriter output) throws IOException {
        super.writeTo(output);
        output.writeString(serviceName);
    }

    public String toString() {
        return new StringBuffer()
                .append(strings[1])
                .append(serviceName)
                .toString();
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link ServiceNameMessage2#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = "\u0004";
                    break;
                case 1:
                    constant = "i";
                    break;
                case 2:
                    constant = "&";
                    break;
                case 3:
                    constant = "\t";
                    break;
                default:
                    constant = "D";
            }

            // xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with 'D'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= 'D';
        }
        return chars;
    }


}
