/*
 * Text codec for a command with one numeric argument. writeCommand emits the command name, then a
 * ShutdownEvent's delay in decimal. readCommand reads the name and returns null on a mismatch;
 * otherwise it parses the next token as a long and builds a ShutdownEvent from it. The codec is
 * not listed, and its command class is cached on ShutdownEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SizeCodec implements Codec2 {

    private static final String[] strings = new String[] {
        /*  0 */ xorDecode(toXorChars("")),
        /*  1 */ xorDecode(toXorChars("")),
        /*  2 */ xorDecode(toXorChars("")),
        /*  3 */ xorDecode(toXorChars(""))
    };

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // The resolved class is cached in ShutdownEvent.classScrambledAt and shared with
        // ShutdownEvent itself.
        return ShutdownEvent.classScrambledAt == null ? (ShutdownEvent.classScrambledAt = ShutdownEvent.loadClass(strings[1])) : ShutdownEvent.classScrambledAt;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        // Any other Command type fails here with a ClassCastException.
        final ShutdownEvent event = (ShutdownEvent) command;
        MessageIO.writeToken(getCommandName(), strings[0], false, false, output);
        // The second token is written with the last flag set to true, unlike the name token;
        // MessageIO defines what that flag means.
        MessageIO.writeToken(Long.toString(event.getDelay()), strings[0], false, true, output);
    }

    public Command readCommand(Session connection, InputStream input) throws IOException {
        final String type = MessageIO.readToken(input, false, strings[0]);
        if (!type.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // A non-numeric token such as "abc" makes Long.parseLong throw NumberFormatException,
        // which propagates to the caller.
        final long index = Long.parseLong(MessageIO.readToken(input, true, strings[0]));

        return new ShutdownEvent(connection, index);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 104.
            chars[0] = (char) (((int) chars[0]) ^ 104);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // Each char is XORed in place with key entry i % 5.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 116, 93, 56, 96, 104 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
