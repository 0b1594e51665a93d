/*
 * Converts a command that carries nothing but its name. writeCommand checks that the command's
 * class equals this codec's class and writes a single name token. readCommand reads one token and,
 * if it matches the name ignoring case, builds a SimpleNamedCommand from the session alone. The
 * name, description, class name, token argument and assertion message come from a static table
 * decoded once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMarkerCodec implements Codec2 {
    /**
     * Indexes: 0 the string passed to MessageIO token calls, 1 assertion message, 2 description, 3
     * class name, 4 command name.
     */
    private static final String[] strings = {
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars(""))
    };

    public String getCommandName() {
        return strings[4];
    }

    public Class getCommandClass() {
        // Resolved by name only while SimpleNamedCommand's static cache is null, then reused.
        return SimpleNamedCommand.classCache != null ? SimpleNamedCommand.classCache : (SimpleNamedCommand.classCache =
                SimpleNamedCommand.loadClass(strings[3]));
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream outputStream) throws IOException {
        // Compares Class objects for equality with strings[1] as the message, which is a stricter
        // test than the casts the other codecs use.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
        // Nothing from the command itself is written; the name token alone encodes it.
        MessageIO.writeToken(getCommandName(), strings[0], false, false, outputStream);
    }

    public Command readCommand(Session connection, InputStream inputStream) throws IOException {
        // The token is consumed even when it turns out not to match.
        String commandType = MessageIO.readToken(inputStream, false, strings[0]);

        if (!commandType.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        // No further tokens are read, so the command holds only the session.
        return new SimpleNamedCommand(connection);
    }

    /**
     * Only a one-character input changes, XORed with 0x52, the decode loop's default key.
     */
    private static char[] toScrambleChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string table.
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int bound = length;

        // Each char is XORed in place with one of five keys chosen by i % 5; index 5 wraps back to
        // key 10 in case 0.
        while (i < bound) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 's';
                    break;
                case 2:
                    key = 'y';
                    break;
                case 3:
                    key = 'a';
                    break;
                default:
                    key = 'R';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            bound = length;
            i++;
        }
        return new String(resultChars).intern();
    }
}
