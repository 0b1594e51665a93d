/*
 * Maps TransferCommand to and from text: a name token, an optional argument token and a value
 * token. When getCommandClass is first called, it resolves the command class and caches it in
 * TransferCommand.classRef. readCommand returns null when the first token is not the name,
 * ignoring case. The codec reports itself as not listed.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextTypeCodec implements Codec2 {

    private static final String EMPTY = "";
    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public String getCommandName() {
        return STRINGS[1];
    }

    public Class getCommandClass() {
        // The first call loads the class through TransferCommand.loadClass; later calls reuse the
        // cached reference.
        return TransferCommand.classRef == null
                ? (TransferCommand.classRef = TransferCommand.loadClass(STRINGS[3]))
                : TransferCommand.classRef;
    }

    public String getDescription() {
        return STRINGS[0];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        // Unlike BinaryTypeCodec, no class check is made; another command type throws
        // ClassCastException here.
        TransferCommand cmd = (TransferCommand) command;
        MessageIO.writeToken(getCommandName(), STRINGS[2], false, false, output);
        String argument = cmd.getArgument();
        // The argument token is written only when StringTools.isValidString accepts it; the value
        // token is always written.
        if (StringTools.isValidString(argument)) {
            MessageIO.writeToken(new StringBuffer().append(EMPTY).append(argument).toString(), STRINGS[2], false, true, output);
        }
        MessageIO.writeToken(cmd.getValue(), STRINGS[2], false, true, output);
    }

    public Command readCommand(Session session, InputStream input) throws IOException {
        if (!MessageIO.readToken(input, false, STRINGS[2]).equalsIgnoreCase(getCommandName())) {
            return null;
        }
        // Both strings are read whether or not they were written, and either can be null.
        String argument = MessageIO.readString(input, STRINGS[2]);
        String value = MessageIO.readString(input, STRINGS[2]);
        if (argument != null && argument.startsWith(EMPTY)) {
            // In this branch the second string read becomes the first constructor argument, and
            // the first string read becomes the second.
            return new TransferCommand(session, value != null ? value : "", argument);
        }
        // Otherwise the first string is used as the first constructor argument with an empty
        // second one, and null becomes "".
        return new TransferCommand(session, argument != null ? argument : "", "");
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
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
                    key = 46;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
