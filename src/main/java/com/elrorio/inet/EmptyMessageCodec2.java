/*
 * Text codec for a command that takes no arguments. writeCommand emits only the command name
 * token. readCommand reads one token and returns a CommandEvent when it matches the name ignoring
 * case, or null otherwise. isListed reports false, and the command class is resolved through a
 * cache field shared on CommandEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec2 implements Codec2 {

    private static final String[] strings = new String[] {
        /*  0 */ xorDecode(toXorChars("")),
        /*  1 */ xorDecode(toXorChars("")),
        /*  2 */ xorDecode(toXorChars("")),
        /*  3 */ xorDecode(toXorChars("")),
        /*  4 */ xorDecode(toXorChars(""))
    };

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // The cache lives in CommandEvent.classScrambledAt4, so this codec and CommandEvent share
        // one lookup.
        return CommandEvent.classScrambledAt4 == null ? (CommandEvent.classScrambledAt4 = CommandEvent.loadClass(strings[3])) : CommandEvent.classScrambledAt4;
    }

    public String getDescription() {
        return strings[4];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        // Requires exact class equality, so a subclass of the command class fails the assertion
        // with message strings[1].
        Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
        MessageIO.writeToken(getCommandName(), strings[0], false, false, output);
    }

    public Command readCommand(Session connection, InputStream input) throws IOException {
        final String type = MessageIO.readToken(input, false, strings[0]);
        // On a mismatch the token has already been consumed, and the method returns null instead
        // of throwing.
        if (!type.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // No further input is read, because the command carries no arguments.
        return new CommandEvent(connection);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs receive this extra XOR with 62.
            chars[0] = (char) (((int) chars[0]) ^ 62);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // Each char is XORed in place with key entry i % 5.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 118, 18, 25, 40, 62 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
