/*
 * Codec that turns a DualValueEvent command into MessageIO tokens on an output stream and rebuilds
 * one from an input stream. Writing emits the command name, then the first value only when
 * StringTools accepts it, then the second value. Reading checks the name case-insensitively and
 * builds a DualValueEvent from up to two further strings. The command name, class name and
 * description come from the strings table, and strings[0] is passed to every MessageIO call on
 * both sides, so writer and reader stay in step only while they share that entry.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommandArgsSerializer
    implements Codec2
{

    public CommandArgsSerializer()
    {
    }

    public String getCommandName()
    {
        return strings[2];
    }

    public Class getCommandClass()
    {
        // The loaded class is cached in DualValueEvent's static field, so the lookup by name
        // happens once and the cache is shared with any other code using that field.
        return (DualValueEvent.cachedClass == null) ? (DualValueEvent.cachedClass = DualValueEvent.loadClass(strings[1])) : DualValueEvent.cachedClass;
    }

    public String getDescription()
    {
        return strings[3];
    }

    public boolean isListed()
    {
        return false;
    }

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        DualValueEvent event = (DualValueEvent)command;
        // The name token is written with the last flag false and the value tokens with it true;
        // readCommand reads the values back with readString rather than readToken.
        MessageIO.writeToken(getCommandName(), strings[0], false, false, out);
        String first = event.getFirst();
        if(StringTools.isValidString(first))
            MessageIO.writeToken((new StringBuffer()).append("").append(first).toString(), strings[0], false, true, out);
        MessageIO.writeToken(event.getSecond(), strings[0], false, true, out);
    }

    public Command readCommand(Session session, InputStream in)
        throws IOException
    {
        String name = MessageIO.readToken(in, false, strings[0]);
        if(name.equalsIgnoreCase(getCommandName()))
        {
            String firstToken = MessageIO.readString(in, strings[0]);
            String secondToken = MessageIO.readString(in, strings[0]);
            // Values reach the constructor swapped relative to read order: firstToken "a" and
            // secondToken "b" give ("b", "a"), a null secondToken gives ("", "a"), and a null
            // firstToken gives ("", "").
            return (firstToken != null && firstToken.startsWith("")) ? new DualValueEvent(session, secondToken != null ? secondToken : "", firstToken) : new DualValueEvent(session, firstToken != null ? firstToken : "", "");
        } else
        {
            // A mismatched name yields null after the name token has already been consumed from
            // the stream.
            return null;
        }
    }

    private static char[] encodeChars(String str)
    {
        char c[] = str.toCharArray();
        // Only a one-character input is XORed with this constant; any other length passes through
        // unchanged as a char array.
        if(c.length == 1)
            c[0] ^= 7;
        return c;
    }

    // XOR-decodes a string table entry with a five-character key
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac[j];
            // The key index wraps every five characters, so positions 0 and 5 use the same key
            // char; interning makes equal entries share one instance.
            ac[j] = (char)(c ^ "\005rlL\007".charAt(j % 5));
        }

        return (new String(ac)).intern();
    }

    private static final String prefix = "";
    private static final String strings[] = {
        decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

}
