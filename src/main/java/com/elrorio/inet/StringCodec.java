/*
 * Codec for UpperNameEvent commands. writeCommand writes the command name and then the event's
 * upper-case value. readCommand returns null unless the first token matches the command name,
 * ignoring case, and then builds an UpperNameEvent from the next token, using an empty string in
 * place of null. isListed returns false, and the command class is stored in UpperNameEvent's
 * static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCodec implements Codec2
{
    /**
     * Index 3 is the command name, index 1 goes to every MessageIO call, index 2 is the class name
     * and index 0 is the description.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public StringCodec()
    {
    }

    public String getCommandName()
    {
        return strings[3];
    }

    public Class getCommandClass()
    {
        Class type;
        // Uses the stored class if there is one; a null from loadClass leaves the cache unset, and
        // the method then returns null.
        if((type = UpperNameEvent.loaderClass) == null)
        {
            Class loaded;
            if((loaded = UpperNameEvent.loadClass(strings[2])) != null)
                type = UpperNameEvent.loaderClass = loaded;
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
        UpperNameEvent asciiCommand = (UpperNameEvent)command;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        // The value token is written with the final flag true, matching the true that readCommand
        // passes when it reads the value.
        MessageIO.writeToken(asciiCommand.getUpperCaseValue(), strings[1], false, true, out);
    }

    public Command readCommand(Session connection, InputStream in)
        throws IOException
    {
        // The name token is consumed even when it does not match and null is returned.
        if(!MessageIO.readToken(in, false, strings[1]).equalsIgnoreCase(getCommandName()))
            return null;
        String value;
        // A missing value becomes an empty string, so the event is never given null.
        if((value = MessageIO.readToken(in, true, strings[1])) == null)
            value = "";
        return new UpperNameEvent(connection, value);
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            // 'l' is 108, the same key that decode applies where i % 5 == 4.
            chars[index] = (char)(first ^ 'l');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        // The update step only re-reads the length; i grows at the end of the body, so each char
        // is visited once.
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 43;
                break;

            case 1: // '\001'
                key = 15;
                break;

            case 2: // '\002'
                key = 47;
                break;

            case 3: // '\003'
                key = 73;
                break;

            default:
                key = 108;
                break;
            }
            // Each char is replaced in place; index 5 gives 5 % 5 = 0 and is XOR-ed with 43.
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }
}
