/*
 * Encodes and decodes a two-token command held by ValueCommand: the command name, then the
 * command's value, separated by strings[2]. readCommand checks the first token against
 * getCommandName, ignoring case, and returns null on a mismatch. Otherwise it reads the value with
 * the second readToken argument set to true, unlike the name token, and wraps it in a ValueCommand
 * bound to the session. The command class is resolved and cached through ValueCommand's own static
 * field and loader.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainMessageCodec implements Codec2
{
    /**
     * Index 0 is the description, 1 the command class name, 2 the separator, and 3 the command
     * name.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public String getCommandName()
    {
        return strings[3];
    }

    public Class getCommandClass()
    {
        Class type;
        // Shares ValueCommand.commandClass, so the class is loaded at most once for the codec and
        // the command together.
        if((type = ValueCommand.commandClass) == null)
        {
            Class loaded;
            if((loaded = ValueCommand.loadClass(strings[1])) != null)
                type = ValueCommand.commandClass = loaded;
        }
        return type;
    }

    public String getDescription()
    {
        return strings[0];
    }

    public boolean isListed()
    {
        // Always false for this codec.
        return false;
    }

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        // Passing any other Command type throws ClassCastException before output starts.
        ValueCommand asciiCommand = (ValueCommand)command;
        // Writes the name first and the value second. readCommand expects exactly this order.
        MessageIO.writeToken(getCommandName(), strings[2], false, false, out);
        MessageIO.writeToken(asciiCommand.getValue(), strings[2], false, true, out);
    }

    public Command readCommand(Session connection, InputStream in)
        throws IOException
    {
        // The name comparison ignores case. A mismatch returns null after reading only that first
        // token.
        if(!MessageIO.readToken(in, false, strings[2]).equalsIgnoreCase(getCommandName()))
            return null;
        // The value is passed on exactly as readToken returns it, with no empty-string default.
        String value = MessageIO.readToken(in, true, strings[2]);
        return new ValueCommand(connection, value);
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ '\003');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 125;
                break;

            case 1: // '\001'
                key = 58;
                break;

            case 2: // '\002'
                key = 87;
                break;

            case 3: // '\003'
                key = 64;
                break;

            default:
                key = 3;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }
}
