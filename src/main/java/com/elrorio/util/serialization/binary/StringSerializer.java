/*
 * Writes a String as its encoded bytes through ByteArraySerializer and reads those bytes back into
 * a String, using either a given charset name or DEFAULT_CARSET. Text round-trips only when
 * reading and writing use the same charset. The class also holds the public static bailFlag that
 * IntSerializer and ObjectArraySerializer read.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class StringSerializer {

    private static final String DEFAULT_CARSET = decodeString(toCharArray(""));

    /**
     * Starts at 0; IntSerializer.deserialize increments it while Event.flag is set, and once it is
     * nonzero, array serialization stops after one element.
     */
    public static int bailFlag = 0;

    public static String deserialize(InputStream inputStream) throws IOException {
        return deserialize(inputStream, DEFAULT_CARSET);
    }

    public static String deserialize(InputStream inputStream, String charsetName)
            throws IOException
    {
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // is an IOException.
        return new String(ByteArraySerializer.deserialize(inputStream), charsetName);
    }

    public static void serialize(String str, OutputStream outputStream)
            throws IOException
    {
        serialize(str, outputStream, DEFAULT_CARSET);
    }

    public static void serialize(String str, OutputStream outputStream, String charsetName)
            throws IOException
    {
        // A null str throws NullPointerException here, which is why DateSerializer passes an empty
        // string for a null date.
        ByteArraySerializer.serialize(str.getBytes(charsetName), outputStream);

    }


    private StringSerializer()
    {
        // nothing to initialize here
    }


    private static char[] toCharArray(String string) {
        char[] ch = string.toCharArray();
        if (ch.length == 1) ch[0] = (char) (ch[0] ^ 9);

        return ch;
    }

    private static String decodeString(char[] encoded_string)
    {
        // Decode it
        char[] decoded_string = encoded_string;
        int max_length = decoded_string.length;
        char[] seed = new char[]{'>', 'y', '\u0019', 'q', '\t'};

        for (int i = 0; i<max_length; i++)
        {
            // Each char is XORed with the seed char at index i mod 5.
            decoded_string[i] = (char)(decoded_string[i] ^ seed[i%5]);
        }

        return new String(decoded_string).intern();
    }

}
