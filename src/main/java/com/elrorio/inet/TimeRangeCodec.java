/*
 * Converts ProtocolSettings time ranges to and from one text line, keeping milliseconds in memory
 * and whole seconds on the wire. writeMessage emits 'T', the start seconds, 0, the end seconds, 0
 * and a newline; readMessage splits a line on spaces and takes the first and third fields as start
 * and end. The message class is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimeRangeCodec extends MessageCodec4
{

    /**
     * typeCode 84 equals the char value of 'T', the letter writeMessage puts in front of the start
     * time.
     */
    public byte getTypeId()
    {
        return typeCode;
    }

    public Class getMessageClass()
    {
        if(payloadClass == null)
        {
            Class class1 = payloadClass = loadClass(strings[0]);
            return class1;
        } else
        {
            return payloadClass;
        }
    }

    public Message readMessage(InputStream in)
        throws IOException
    {
        String parts[] = StringTools.split(readLine(in), " ", false);
        // Only fields 0 and 2 are used, so the zero fields that writeMessage emits are skipped;
        // fewer than three fields throw ArrayIndexOutOfBoundsException, and non-numeric fields
        // throw NumberFormatException.
        long startTime = Long.parseLong(parts[0]) * 1000L;
        long endTime = Long.parseLong(parts[2]) * 1000L;
        return new ProtocolSettings(startTime, endTime);
    }

    public void writeMessage(Message message, OutputStream out)
        throws IOException
    {
        final boolean eventt = MessageCodec4.debugMode;
        checkType(message);
        StringBuffer line = new StringBuffer();
        line.append('T');
        // Division by 1000 truncates: a start of 5500 ms is written as 5 and read back as 5000, so
        // precision below one second is lost.
        line.append(((ProtocolSettings)message).getStartTime() / 1000L);
        line.append(" ");
        line.append(0);
        line.append(" ");
        line.append(((ProtocolSettings)message).getEndTime() / 1000L);
        line.append(" ");
        line.append(0);
        line.append('\n');
        // Encoded with the charset named in the string table; an unknown name throws
        // UnsupportedEncodingException, which is an IOException.
        out.write(line.toString().getBytes(strings[1]));
        if(eventt)
            Event.eventToggle = !Event.eventToggle;
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static final byte typeCode = 84;
    private static final int millisPerUnit = 1000;
    static Class payloadClass;
    private static final String strings[];

    static 
    {
        String s[] = new String[2];
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        strings = s;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 118;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 2 :
                (i % 5 == 1) ? 46 :
                (i % 5 == 2) ? 81 :
                (i % 5 == 3) ? 19 :
                118));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
