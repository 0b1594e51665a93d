/*
 * Codec for a single-value command. Writing emits the command name and the event's value as two
 * MessageIO tokens; reading checks the name case-insensitively, then reads one more token into a
 * SingleValueEvent. The command name, class name and description come from the strings table, and
 * strings[0] is passed to every MessageIO call on both sides.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UserSerializer
    implements Codec2
{

    public UserSerializer()
    {
    }

    public String getCommandName()
    {
        return strings[3];
    }

    public Class getCommandClass()
    {
        // The cache lives in SingleValueEvent's static field, so the class is loaded by name once
        // and the result is shared.
        return (SingleValueEvent.cachedClass == null) ? (SingleValueEvent.cachedClass = SingleValueEvent.loadClass(strings[2])) : SingleValueEvent.cachedClass;
    }

    public String getDescription()
    {
        return strings[1];
    }

    public boolean isListed()
    {
        return false;
    }

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        SingleValueEvent event = (SingleValueEvent)command;
        MessageIO.writeToken(getCommandName(), strings[0], false, false, out);
        // The value token is written with the last flag true, while the name before it uses false.
        MessageIO.writeToken(event.getValue(), strings[0], false, true, out);
    }

    public Command readCommand(Session session, InputStream in)
        throws IOException
    {
        String name = MessageIO.readToken(in, false, strings[0]);
        if(name.equalsIgnoreCase(getCommandName()))
        {
            // The value is read with the boolean flag true, unlike the name token, which was read
            // with false.
            String userName = MessageIO.readToken(in, true, strings[0]);
            return new SingleValueEvent(session, userName);
        } else
        {
            // Returns null on a name mismatch, after the name token has already been consumed.
            return null;
        }
    }

    private static char[] encodeChars(String str)
    {
        char c[] = str.toCharArray();
        if(c.length == 1)
            c[0] ^= '=';
        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac[j];
            // Key chars repeat every five positions, and the decoded entry is interned.
            ac[j] = (char)(c ^ "\007dm\007=".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
