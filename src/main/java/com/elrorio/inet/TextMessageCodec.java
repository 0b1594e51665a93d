/*
 * Codec for a named text command that carries a single value, which it writes and reads as two
 * tokens. readCommand accepts input only when the first token matches the command name, ignoring
 * case, and returns null otherwise. The table of four strings supplies the description, the
 * command name, the class name and an extra argument shared by every token call.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements Codec2
{

    /**
     * These are initialised before any static method can use them, because the class initialiser
     * runs them first.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
                                             decodeString(toXorChars("")),
                                             decodeString(toXorChars("")),
                                             decodeString(toXorChars(""))};

    public String getCommandName()
    {
        return strings[3];
    }

    public Class getCommandClass()
    {
        // The command class is cached on TextValueEvent, so it is shared with any other user of
        // that field.
        return TextValueEvent.cachedClass == null ? (TextValueEvent.cachedClass = TextValueEvent.loadClass(strings[2])) : TextValueEvent.cachedClass;
    }

    public String getDescription()
    {
        return strings[0];
    }

    public boolean isListed()
    {
        return true;
    }

    public void writeCommand(Command command, OutputStream out)
        throws IOException
    {
        TextValueEvent event = (TextValueEvent)command;
        // strings[1] is passed as the same argument to every token write and read, so both
        // directions stay consistent. Only the value token is written with the last flag set.
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        MessageIO.writeToken(event.getValue(), strings[1], false, true, out);
    }

    public Command readCommand(Session session, InputStream in)
        throws IOException
    {
        String name = MessageIO.readToken(in, false, strings[1]);
        // On a mismatch the value token is not read and is left in the stream.
        if(!name.equalsIgnoreCase(getCommandName()))
            return null;
        // The value is read with the flag set to true, which matches the flags used for the value
        // in writeCommand.
        String value = MessageIO.readToken(in, true, strings[1]);
        return new TextValueEvent(session, value);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, XORed with 0x5f.
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            // Each character is XORed with a key character chosen by its position modulo 5, so
            // index 6 uses the key for 1. The array is changed in place.
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        's';
                case 1 ->
                        '6';
                case 2 ->
                        'T';
                case 3 ->
                        'Q';
                default ->
                        '_';
            });
        }
        return new String(arr).intern();
    }
}
