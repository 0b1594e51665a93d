/*
 * Writes a Date as formatted text through StringSerializer and reads it back by parsing with the
 * same DATE_FORMAT_PATTERN, so both directions must agree on that pattern. A null date is written
 * as an empty string, and an empty string reads back as null. The pattern and the supported class
 * name are built at class load by toCharArray and then decodeString, and getSupportedClass loads
 * the named class on first use and caches it in a static field.
 */
package com.elrorio.util.serialization.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final public class DateSerializer {
    // Date format created under control of System property: user.timezone !!!
    private static final String DATE_FORMAT_PATTERN = decodeString(toCharArray(""));
    
    static Class dateClass;
    private static final String dateClassName = decodeString(toCharArray(""));
    
    public Class getSupportedClass()
    {
        return dateClass != null ? dateClass :
               (dateClass = classForName(dateClassName));
    }
    
    public static void serialize(Date date, OutputStream outputStream)
            throws IOException
    {
        // A new SimpleDateFormat is made on each call and none is kept in a static field, since
        // SimpleDateFormat instances are not thread-safe.
        StringSerializer.serialize(date != null ?
                                   new SimpleDateFormat(DATE_FORMAT_PATTERN).format(date)
                                   : "", outputStream);
    }

    public static Date deserialize(InputStream inputStream) throws IOException {
        String dstr = StringSerializer.deserialize(inputStream);
        try {
            return dstr.length() > 0 ? new SimpleDateFormat(DATE_FORMAT_PATTERN).parse(dstr) : null;
        } catch (ParseException e) {
            // Only the parse message is carried over; the ParseException itself is not attached as
            // the cause.
            throw new IOException(e.getMessage());
        }
    }

    private DateSerializer()
    {
        // nothing to initialize here
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class surfaces as an unchecked NoClassDefFoundError, with the
            // ClassNotFoundException kept as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharArray(String string) {
        char[] ch = string.toCharArray();
        if (ch.length == 1) ch[0] = (char) (ch[0] ^ 0x5d);

        return ch;
    }

    private static String decodeString(char[] encoded_string)
    {
        // Decode it
        char[] decoded_string = encoded_string;
        int max_length = decoded_string.length;
        char[] seed = new char[]{'p', 'w', '`', 'L', ']'};

        for (int i = 0; i<max_length; i++)
        {
            // Each char is XORed with the seed char at index i mod 5, so index 7 uses seed[2].
            decoded_string[i] = (char)(decoded_string[i] ^ seed[i%5]);
        }

        return new String(decoded_string).intern();
    }

}
