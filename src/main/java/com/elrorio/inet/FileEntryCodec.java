/*
 * Text codec for RangeEvent2 commands, which carry a label plus an optional minimum and maximum
 * number. writeCommand emits the command name, the label and whichever bounds are non-null;
 * readCommand parses the same tokens back and returns null when the leading name does not match.
 * The command class is cached in a static field on RangeEvent2 itself.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileEntryCodec implements Codec2
{

    public String getCommandName()
    {
        return strings[0];
    }

    /**
     * The cache lives on RangeEvent2, so every user of that field shares one loaded class.
     */
    public Class getCommandClass()
    {
        if(com.elrorio.inet.RangeEvent2.cachedClass == null) {
            Class _tmp = com.elrorio.inet.RangeEvent2.cachedClass = com.elrorio.inet.RangeEvent2.loadClass(strings[3]);
            return _tmp;
        } else {
            return com.elrorio.inet.RangeEvent2.cachedClass;
        }
    }

    public String getDescription()
    {
        return strings[2];
    }

    public boolean isListed()
    {
        return true;
    }

    /**
     * Tokens go out in the order name, label, minimum, maximum, all with the same string-table
     * argument; a null bound writes nothing.
     */
    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        RangeEvent2 event = (RangeEvent2)command;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        MessageIO.writeToken(event.getLabel(), strings[1], true, true, out);
        if(event.getMinValue() != null)
            MessageIO.writeToken(event.getMinValue().toString(), strings[1], false, true, out);
        if(event.getMaxValue() != null)
            MessageIO.writeToken(event.getMaxValue().toString(), strings[1], false, true, out);
    }

    public Command readCommand(Session session, InputStream in)
        throws IOException
    {
        String name = MessageIO.readToken(in, false, strings[1]);
        // The name comparison ignores case.
        if(!name.equalsIgnoreCase(getCommandName()))
            return null;
        String label = MessageIO.readString(in, strings[1]);
        String firstValue = MessageIO.readToken(in, false, strings[1]);
        String secondValue = MessageIO.readToken(in, false, strings[1]);
        // A null token means no value was read. Two values give minimum then maximum; a single
        // value is taken as the maximum, e.g. a label followed by 10 yields min null and max 10;
        // no values give both bounds null. new Long throws NumberFormatException for a non-numeric
        // token, which is not an IOException.
        if(firstValue != null && secondValue != null)
            return ((Command) (new RangeEvent2(session, label, new Long(firstValue), new Long(secondValue))));
        if(firstValue != null) {
            return ((Command) (new RangeEvent2(session, label, null, new Long(firstValue))));
        } else {
            return ((Command) (new RangeEvent2(session, label, null, null)));
        }
    }

    private static final String strings[];

    static 
    {
        String s[] = new String[4];
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        s[2] = xorDecode(toXorChars(""));
        s[3] = xorDecode(toXorChars(""));
        strings = s;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 34;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 27 :
                (i % 5 == 1) ? 108 :
                (i % 5 == 2) ? 80 :
                (i % 5 == 3) ? 123 :
                34));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
