/*
 * Writes and reads a ParameterizedCommand3 as two tokens, the command name and then its argument.
 * Every MessageIO call passes strings[2] as its shared argument. readCommand returns null when the
 * first token does not match the command name, compared ignoring case. The command class is
 * resolved by name once and kept in a static field of ParameterizedCommand3.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RequestCodec implements Codec2 {

    /**
     * Index 0 names the class to load, 1 is the description, 2 goes to every MessageIO call, and 3
     * is the command name.
     */
    private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

    public String getCommandName() {
        return strings[3];
    }

    public Class getCommandClass() {
        // loadClass runs only while the shared cache field is null; after that the cached Class is
        // returned.
        return ParameterizedCommand3.cachedClass == null ? (ParameterizedCommand3.cachedClass = ParameterizedCommand3.loadClass(strings[0])) : ParameterizedCommand3.cachedClass;
    }

    public String getDescription() {
        return strings[1];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream out) throws IOException {
        ParameterizedCommand3 request = (ParameterizedCommand3) command;
        // The two tokens differ only in the last flag, which is set for the argument; readCommand
        // likewise passes true only when reading the argument.
        MessageIO.writeToken(getCommandName(), strings[2], false, false, out);
        MessageIO.writeToken(request.getArgument(), strings[2], false, true, out);
    }

    public Command readCommand(Session source, InputStream in) throws IOException {
        String tag = MessageIO.readToken(in, false, strings[2]);
        // On a mismatch the tag has already been consumed from the stream when null is returned.
        if (!tag.equalsIgnoreCase(getCommandName()))
            return null;

        String argument = MessageIO.readToken(in, true, strings[2]);
        return new ParameterizedCommand3(source, argument);
    }

    /**
     * Only a one-character input is altered, by XOR with 23.
     */
    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 23;
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '%';
                    break;
                case 1:
                    chars[i] ^= '\006';
                    break;
                case 2:
                    chars[i] ^= 'f';
                    break;
                case 3:
                    chars[i] ^= 'I';
                    break;
                default:
                    chars[i] ^= 23;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
