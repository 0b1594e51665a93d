/*
 * Codec2 for a text command that takes one argument, carried by a ValueEvent. writeCommand sends
 * the command name token and then the value token. readCommand checks the first token against the
 * name, ignoring case, and returns null on a mismatch. Otherwise it reads the value and builds a
 * ValueEvent tied to the session. The command is hidden from listings, and its class is cached in
 * ValueEvent's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameMessageCodec implements Codec2 {

    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    @Override
    public String getCommandName() {
        return STRINGS[3];
    }

    @Override
    public Class getCommandClass() {
        // Loads the class on first request and stores it in ValueEvent.eventClass, so it is shared
        // with anything else reading that field.
        return ValueEvent.eventClass == null ? ValueEvent.eventClass = ValueEvent.loadClass(STRINGS[2]) : ValueEvent.eventClass;
    }

    @Override
    public String getDescription() {
        return STRINGS[1];
    }

    @Override
    public boolean isListed() {
        return false;
    }

    @Override
    public void writeCommand(Command message, OutputStream out) throws IOException {
        // Any Command other than a ValueEvent causes a ClassCastException here.
        ValueEvent msg = (ValueEvent) message;

        // STRINGS[0] is passed to every token write and read here, keeping both directions in
        // step. Only the last boolean flag differs between the name and the value.
        MessageIO.writeToken(getCommandName(), STRINGS[0], false, false, out);
        MessageIO.writeToken(msg.getValue(), STRINGS[0], false, true, out);
    }

    @Override
    public Command readCommand(Session connection, InputStream in) throws IOException {
        // A different name returns null, and no value token is read.
        if (!MessageIO.readToken(in, false, STRINGS[0]).equalsIgnoreCase(getCommandName()))
            return null;

        String value = MessageIO.readToken(in, true, STRINGS[0]);
        return new ValueEvent(connection, value);
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
