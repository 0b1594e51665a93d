/*
 * Text codec for a single command that takes one argument. writeCommand writes the command name
 * and then the ArgumentCommand's argument as two tokens. readCommand reads a name token, compares
 * it to the command name ignoring case, and only on a match reads the argument and builds an
 * ArgumentCommand. The command class is looked up by name on first use and cached in a static
 * field of ArgumentCommand, which other users of that field share. All texts come from a static
 * array built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageSerializer implements Codec2 {
    private static final String[] strings = {
        decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")),
    };

    public String getCommandName() { return strings[3]; }
    /**
     * The result is cached in ArgumentCommand.cachedClass, so whichever caller resolves it first
     * fixes the class for everyone who reads that field.
     */
    public Class getCommandClass() { return ArgumentCommand.cachedClass == null ? (ArgumentCommand.cachedClass = ArgumentCommand.loadClass(strings[0])) : ArgumentCommand.cachedClass; }
    public String getDescription() { return strings[2]; }
    public boolean isListed() { return true; }

    public void writeCommand(Command command, OutputStream os) throws IOException {
        // Any other command type fails this cast with ClassCastException.
        ArgumentCommand m = (ArgumentCommand) command;
        // Both tokens get the same strings[1] argument; only the last flag differs, false for the
        // name and true for the argument.
        MessageIO.writeToken(this.getCommandName(), strings[1], false, false, os);
        MessageIO.writeToken(m.getArgument(), strings[1], false, true, os);
    }

    public Command readCommand(Session session, InputStream in) throws IOException {
        String nm = MessageIO.readToken(in, false, strings[1]);
        if (!nm.equalsIgnoreCase(this.getCommandName())) {
            // On a name mismatch the method returns null and leaves the argument token unread.
            return null;
        }
        String arg = MessageIO.readToken(in, true, strings[1]);
        return new ArgumentCommand(session, arg);
    }

    private static char[] toObfuscatedChars(String s) {
        char[] obf = s.toCharArray();
        if (obf.length == 1) {
            obf[0] ^= 0x2C;
        }
        return obf;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char[] obf) {
        int len = obf.length;
        char[] dev = obf;
        for(int i = 0; (len = len) > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 44;
                    break;
            }
            dev[i] = (char)(dev[i] ^ key);
        }
        return (new String(dev)).intern();
    }
}
