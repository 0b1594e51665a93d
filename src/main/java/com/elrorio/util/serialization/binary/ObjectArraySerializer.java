/*
 * Serializes an Object[] as a four-byte length from IntSerializer followed by each element through
 * ObjectSerializer, which writes the element's class name and then that class's serializer data.
 * deserialize reads the length, then reads elements one by one into a list and returns them as a
 * new Object[]. The supported class is resolved by name on first use and cached in a static field.
 * Both loops read StringSerializer.bailFlag once on entry and stop after the first element when it
 * is nonzero.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final public class ObjectArraySerializer implements BinarySerializerEntry {

    static Class objectArrayClass;
    private static final String objectArrayClassName = decodeString(toCharArray(""));

    public Class getSupportedClass()
    {
        return objectArrayClass != null ? objectArrayClass :
               (objectArrayClass = classForName(objectArrayClassName));
    }
    
    public void serialize(Object array, OutputStream outputStream)
            throws IOException
    {
        int bailFlag = StringSerializer.bailFlag;
        Object[] arr = (Object[])array;

        IntSerializer.serialize(arr.length, outputStream);
        for (int i=0; i<arr.length; i++) {
            // Elements must be non-null, because ObjectSerializer.serialize calls getClass() on
            // each one.
            ObjectSerializer.serialize(arr[i], outputStream);
            if (bailFlag != 0) {
                break;
            }
        }
    }

    public Object deserialize(InputStream inputStream)
            throws IOException
    {
        int bailFlag = StringSerializer.bailFlag;
        long length = IntSerializer.deserialize(inputStream);
        // IntSerializer yields 0 to 0xFFFFFFFF; a length such as 0x80000000 would turn negative
        // when cast to int, so it is rejected here.
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid array length: " + length);
        }
        int len = (int) length;
        // The list is not presized from len, so a large length read from the stream allocates
        // nothing up front, and toArray sizes the result to the elements actually read.
        List elements = new ArrayList();
        for (int i=0; i<len; i++) {
            elements.add(ObjectSerializer.deserialize(inputStream));
            if (bailFlag != 0) {
                break;
            }
        }

        return elements.toArray(new Object[elements.size()]);
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharArray(String string) {
        char[] ch = string.toCharArray();
        if (ch.length == 1) ch[0] = (char) (ch[0] ^ 0x32);

        return ch;
    }

    private static String decodeString(char[] encoded_string)
    {
        // Decode it
        char[] decoded_string = encoded_string;
        int max_length = decoded_string.length;
        char[] seed = new char[]{'d', 'Q', 'X', ':', '2'};

        for (int i = 0; i<max_length; i++)
        {
            // Each char is XORed with seed[i % 5], so index 5 reuses seed[0].
            decoded_string[i] = (char)(decoded_string[i] ^ seed[i%5]);
        }

        return new String(decoded_string).intern();
    }

}
