/*
 * Maps the parameterless SimpleEvent2 command to and from a single text token. writeCommand checks
 * that the command is exactly the bound class and writes only the command name. readCommand reads
 * one token and builds a SimpleEvent2 when it matches the name ignoring case, and returns null
 * otherwise. getCommandClass resolves the command class by name on first use and caches it in a
 * static field of SimpleEvent2.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryTypeCodec implements Codec2 {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public String getCommandName() {
        return STRINGS[3];
    }

    public Class getCommandClass() {
        // The first call resolves the class through SimpleEvent2.loadClass and stores it in
        // SimpleEvent2.boundClass; later calls return the cached value without loading again.
        return SimpleEvent2.boundClass == null
                ? (SimpleEvent2.boundClass = SimpleEvent2.loadClass(STRINGS[4])) : SimpleEvent2.boundClass;
    }

    public String getDescription() {
        return STRINGS[2];
    }

    /**
     * Returns true, unlike TextTypeCodec, which reports false.
     */
    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        // Compares the runtime class itself rather than testing instanceof, so an instance of a
        // subclass is not treated as a match.
        Assert.areEqual(command.getClass(), getCommandClass(), STRINGS[0]);
        // Only the name is written because the command carries no parameters.
        MessageIO.writeToken(getCommandName(), STRINGS[1], false, false, output);
    }

    public Command readCommand(Session session, InputStream input) throws IOException {
        // The token is consumed from the stream even when it does not match, so a null return
        // leaves the input positioned after that token.
        if (!MessageIO.readToken(input, false, STRINGS[1]).equalsIgnoreCase(getCommandName())) {
            return null;
        }
        return new SimpleEvent2(session);
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decode.
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by index modulo 5, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
