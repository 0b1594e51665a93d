/*
 * Codec2 for a text command that takes one argument. writeCommand sends the command name and the
 * ParamEvent's value as two tokens. readCommand reads the first token and returns null if it is
 * not this command's name, compared case-insensitively. Otherwise it reads the value token and
 * wraps it in a ParamEvent bound to the given session. The command is not listed, and its class is
 * cached in a static field on ParamEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileMessageCodec implements Codec2 {

    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public String getCommandName() {
        return STRINGS[1];
    }

    public Class getCommandClass() {
        // Loads the class on first request and stores it in ParamEvent.eventClass, so later calls
        // and any other user of that field get the cached class.
        return ParamEvent.eventClass == null ? ParamEvent.eventClass = ParamEvent.loadClass(STRINGS[3]) : ParamEvent.eventClass;
    }

    public String getDescription() {
        return STRINGS[0];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command message, OutputStream out) throws IOException {
        // Any Command other than a ParamEvent causes a ClassCastException here.
        ParamEvent msg = (ParamEvent) message;

        // Every token write and read in this class passes the same STRINGS[2] argument, which
        // keeps the two sides in step. The name and the value differ only in the last boolean
        // flag.
        MessageIO.writeToken(getCommandName(), STRINGS[2], false, false, out);
        MessageIO.writeToken(msg.getValue(), STRINGS[2], false, true, out);
    }

    public Command readCommand(Session connection, InputStream in) throws IOException {
        // A different name returns null without reading a value token.
        if (!MessageIO.readToken(in, false, STRINGS[2]).equalsIgnoreCase(getCommandName()))
            return null;

        String value = MessageIO.readToken(in, true, STRINGS[2]);

        return new ParamEvent(connection, value);
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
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
                    key = 107;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
