/*
 * Converts a command made of a name token followed by one parameter string. writeCommand writes
 * the name and then the NamedParameterCommand's parameter. readCommand reads the name and returns
 * null if it differs ignoring case; otherwise it reads the parameter as the final token. The name,
 * class name, token argument and description are decoded into a static table at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedStringCodec implements Codec2 {
    /**
     * Indexes: 0 command name, 1 class name, 2 the string passed to every MessageIO token call, 3
     * description.
     */
    private static final String[] strings = {
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars(""))
    };

    public String getCommandName() {
        return strings[0];
    }

    public Class getCommandClass() {
        // Resolved by name only while NamedParameterCommand's static cache is null, then reused.
        return NamedParameterCommand.classCache != null ? NamedParameterCommand.classCache : (NamedParameterCommand.classCache =
                NamedParameterCommand.loadClass(strings[1]));
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream outputStream) throws IOException {
        // Any other command type fails here with ClassCastException.
        NamedParameterCommand concrete = (NamedParameterCommand) command;
        MessageIO.writeToken(getCommandName(), strings[2], false, false, outputStream);
        // The parameter is the second and last token; this order must match readCommand.
        MessageIO.writeToken(concrete.getParameter(), strings[2], false, true, outputStream);
    }

    public Command readCommand(Session connection, InputStream inputStream) throws IOException {
        // The token is consumed even when it does not match.
        String commandType = MessageIO.readToken(inputStream, false, strings[2]);

        if (!commandType.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // The last read passes true, as the last write does.
        String parameter = MessageIO.readToken(inputStream, true, strings[2]);
        return new NamedParameterCommand(connection, parameter);
    }

    /**
     * Only a one-character input changes, XORed with 0x33, the decode loop's default key.
     */
    private static char[] toScrambleChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string table.
    private static String unscramble(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int length = totalLength;

        // Each char is XORed in place with a key picked by i % 5; index 8 uses 'x'.
        while (i < length) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = ':';
                    break;
                case 1:
                    key = 'y';
                    break;
                case 2:
                    key = '2';
                    break;
                case 3:
                    key = 'x';
                    break;
                default:
                    key = '3';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            length = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
