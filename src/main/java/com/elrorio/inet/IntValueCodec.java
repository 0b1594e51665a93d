/*
 * Text codec for IndexedEvent commands, whose only argument is an int index. writeCommand emits
 * the command name and the index in decimal; readCommand reads the name, returns null when it does
 * not match case-insensitively, and otherwise parses the next token as the index. The event class
 * is cached in a static field on IndexedEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntValueCodec implements Codec2
{

    public String getCommandName()
    {
        return strings[1];
    }

    public Class getCommandClass()
    {
        if(com.elrorio.inet.IndexedEvent.cachedClass == null) {
            Class _tmp = com.elrorio.inet.IndexedEvent.cachedClass = com.elrorio.inet.IndexedEvent.loadClass(strings[3]);
            return _tmp;
        } else {
            return com.elrorio.inet.IndexedEvent.cachedClass;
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

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        IndexedEvent event = (IndexedEvent)command;
        MessageIO.writeToken(getCommandName(), strings[0], false, false, out);
        // Integer.toString gives signed decimal, e.g. 42 as "42" and -3 as "-3", which parseInt in
        // readCommand reads back unchanged.
        MessageIO.writeToken(Integer.toString(event.getIndex()), strings[0], false, true, out);
    }

    public Command readCommand(Session session, InputStream in)
        throws IOException
    {
        String name = MessageIO.readToken(in, false, strings[0]);
        if(!name.equalsIgnoreCase(getCommandName()))
            return null;
        // A null or non-numeric token makes parseInt throw NumberFormatException, an unchecked
        // exception outside the declared IOException.
        int index = Integer.parseInt(MessageIO.readToken(in, true, strings[0]));
        return ((Command) (new IndexedEvent(session, index)));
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
        char xorChar = 28;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 98 :
                (i % 5 == 1) ? 67 :
                (i % 5 == 2) ? 72 :
                (i % 5 == 3) ? 67 :
                28));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
