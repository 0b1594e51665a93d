package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class ObjectSerializer {

    private static final String unsupportedTypePrefix = decodeString(toCharArray(""));

    public static void serialize(Object object, OutputStream os)
            throws IOException
    {
        Class type = object.getClass();
        StringSerializer.serialize(type.getName(), os);
        BinarySerializerEntry serializable = BinarySerializersMap.findSerializer(type);
        if (serializable == null)
        {
            throw new IOException(unsupportedTypePrefix + type);
        }
        serializable.serialize(object, os);
    }

    public static Object deserialize(InputStream is)
            throws IOException
    {
        String typeName = StringSerializer.deserialize(is);
        try
        {
            BinarySerializerEntry serializable = BinarySerializersMap.findSerializer(Class.forName(typeName));
            if (serializable == null)
            {
                throw new IOException(unsupportedTypePrefix + typeName);
            }
            return serializable.deserialize(is);
        }
        catch(ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private ObjectSerializer()
    {
        // nothing to initialize here
    }

    private static char[] toCharArray(String string) {
        char[] ch = string.toCharArray();
        if (ch.length == 1) ch[0] = (char) (ch[0] ^ 0x43);

        return ch;
    }

    private static String decodeString(char[] encoded_string)
    {
        // Decode it
        char[] decoded_string = encoded_string;
        int max_length = decoded_string.length;
        char[] seed = new char[]{'\u0005', '$', '\u0015', ']', 'C'};

        for (int i = 0; i<max_length; i++)
        {
            decoded_string[i] = (char)(decoded_string[i] ^ seed[i%5]);
        }

        return new String(decoded_string).intern();
    }

}
