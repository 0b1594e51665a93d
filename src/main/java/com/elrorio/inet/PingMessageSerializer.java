/*
 * Text codec for a command with no arguments. writeCommand checks the command's exact class and
 * writes only the command name. readCommand reads one token and returns a new LoadableCommand when
 * it matches the name ignoring case, or null otherwise. The command class is looked up by name
 * once and cached in LoadableCommand's static field. Texts come from a static five-entry array
 * built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingMessageSerializer implements Codec2 {
    private static final String[] strings = {
        decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars(""))
    };

    public String getCommandName() {
        return strings[3];
    }

    /**
     * Cached in LoadableCommand.cachedClass, which is shared with any other code that fills that
     * field.
     */
    public Class getCommandClass() { return LoadableCommand.cachedClass == null ? (LoadableCommand.cachedClass = LoadableCommand.loadClass(strings[4])) : LoadableCommand.cachedClass; }

    public String getDescription() {
        return strings[0];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command e, OutputStream os) throws IOException {
        // Exact class comparison, so a subclass of the command class does not match; on the first
        // write the class is resolved here if it is not yet cached.
        Assert.areEqual(e.getClass(), getCommandClass(), strings[2]);
        MessageIO.writeToken(this.getCommandName(), strings[1], false, false, os);
    }

    public Command readCommand(Session session, InputStream is) throws IOException {
        String nm = MessageIO.readToken(is, false, strings[1]);
        // No argument token follows, so a match yields a command that holds only the session.
        return !nm.equalsIgnoreCase(this.getCommandName()) ? null : new LoadableCommand(session);
    }

    private static char[] toObfuscatedChars(String str) {
        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] deobf = chars;
        for(int i = 0; (length = length) > i; i++) {
            int key;
            // Position i uses the key for i % 5: in a nine-character input, positions 0 and 5
            // share key 13 and position 8 uses key 88.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 8;
                    break;
            }
            deobf[i] = (char)(deobf[i] ^ key);
        }
        return (new String(deobf)).intern();
    }
}
