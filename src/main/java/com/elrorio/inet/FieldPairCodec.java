/*
 * Encodes and decodes a three-token command held by ServerCommand: the command name, the command's
 * uppercase name, and its argument. All three tokens go through MessageIO with the separator in
 * strings[1]. readCommand returns null when the first token does not match getCommandName ignoring
 * case; otherwise it builds a ServerCommand for the given session. The command class is resolved
 * through ServerCommand's own loader and static cache. isListed() always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FieldPairCodec implements Codec2
{
    /**
     * Computed once when the class initializes. Index 0 is the description, 1 the token separator,
     * 2 the command name, and 3 the command class name.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public FieldPairCodec()
    {
    }

    public String getCommandName()
    {
        return strings[2];
    }

    public Class getCommandClass()
    {
        Class type;
        // Uses ServerCommand.cachedClass, so this codec and ServerCommand share one resolved class
        // object.
        if((type = ServerCommand.cachedClass) == null)
        {
            Class loaded;
            if((loaded = ServerCommand.loadClass(strings[3])) != null)
                type = ServerCommand.cachedClass = loaded;
        }
        return type;
    }

    public String getDescription()
    {
        return strings[0];
    }

    public boolean isListed()
    {
        return false;
    }

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        // Any Command that is not a ServerCommand causes a ClassCastException here, before
        // anything is written.
        ServerCommand binaryCommand = (ServerCommand)command;
        // Token order on the wire is name, uppercase name, argument. readCommand consumes them in
        // that same order, so the two methods must change together.
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        MessageIO.writeToken(binaryCommand.getUppercaseName(), strings[1], false, true, out);
        MessageIO.writeToken(binaryCommand.getArgument(), strings[1], false, true, out);
    }

    public Command readCommand(Session connection, InputStream in)
        throws IOException
    {
        // The leading token must equal the command name, ignoring case. On a mismatch, null is
        // returned and no further tokens are read.
        if(!MessageIO.readToken(in, false, strings[1]).equalsIgnoreCase(getCommandName()))
            return null;
        String name = MessageIO.readToken(in, false, strings[1]);
        String argument;
        // A missing argument token comes back as null and is replaced with an empty string, so the
        // ServerCommand built here gets "" instead of null.
        if((argument = MessageIO.readToken(in, false, strings[1])) == null)
            argument = "";
        return new ServerCommand(connection, name, argument);
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ '#');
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
                key = 34;
                break;

            case 1: // '\001'
                key = 26;
                break;

            case 2: // '\002'
                key = 51;
                break;

            case 3: // '\003'
                key = 101;
                break;

            default:
                key = 35;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }
}
