/*
 * Writes and reads a NameCommand as two tokens, the command name and then its value. Every
 * MessageIO call passes strings[1] as its shared argument. readCommand returns null when the first
 * token does not match the command name, compared ignoring case. The command class is loaded by
 * name on first use and cached in a static field of NameCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseCodec implements Codec2 {

    /**
     * Index 0 names the class to load, 1 goes to every MessageIO call, 2 is the command name, and
     * 3 is the description.
     */
    private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // loadClass runs only while NameCommand.commandClass is null; after that the cached value
        // is returned.
        return NameCommand.commandClass == null ? (NameCommand.commandClass = NameCommand.loadClass(strings[0])) : NameCommand.commandClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command c, OutputStream out) throws IOException {
        NameCommand response = (NameCommand) c;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);

        // Only the value token has the last flag set, which matches the true passed when
        // readCommand reads the value.
        MessageIO.writeToken(response.getValue(), strings[1], false, true, out);
    }

    public Command readCommand(Session source, InputStream in) throws IOException {
        String tag = MessageIO.readToken(in, false, strings[1]);

        // On a mismatch the tag token has already been read from the stream when null is returned.
        if (!tag.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        String value = MessageIO.readToken(in, true, strings[1]);
        return new NameCommand(source, value);
    }

    /**
     * Only a one-character input is altered, by XOR with 125.
     */
    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 125;
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'j';
                    break;
                case 1:
                    chars[i] ^= 's';
                    break;
                case 2:
                    chars[i] ^= '`';
                    break;
                case 3:
                    chars[i] ^= ']';
                    break;
                default:
                    chars[i] ^= '}';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
