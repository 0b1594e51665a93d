/*
 * Codec2 for a text command with two string arguments, carried by a PairEvent. writeCommand writes
 * the name and both values as tokens, all with the same flags. readCommand checks the name token,
 * ignoring case, and returns null on a mismatch. It then reads the two values with readString, not
 * readToken, and replaces a null result with an empty string. The command is not listed, and its
 * class is cached in PairEvent's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoPartMessageCodec implements Codec2 {

    private static final String[] STRINGS = new String[]{
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public String getCommandName() {
        return STRINGS[2];
    }

    public Class getCommandClass() {
        // Loads the class on first request and stores it in PairEvent.eventClass, where it is
        // shared with other readers of that field.
        return PairEvent.eventClass == null ? PairEvent.eventClass = PairEvent.loadClass(STRINGS[1]) : PairEvent.eventClass;
    }

    public String getDescription() {
        return STRINGS[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command message, OutputStream out) throws IOException {
        // Any Command other than a PairEvent causes a ClassCastException here.
        PairEvent msg = (PairEvent) message;

        // Unlike the one-value codecs, all three tokens pass true as the last flag.
        MessageIO.writeToken(getCommandName(), STRINGS[0], false, true, out);
        MessageIO.writeToken(msg.getFirst(), STRINGS[0], false, true, out);
        MessageIO.writeToken(msg.getSecond(), STRINGS[0], false, true, out);
    }

    public Command readCommand(Session connection, InputStream in) throws IOException {

        if (!MessageIO.readToken(in, false, STRINGS[0]).equalsIgnoreCase(getCommandName()))
            return null;

        // The values are read with readString, and a null from either becomes an empty string in
        // the event, so the PairEvent never holds null parts.
        String first = MessageIO.readString(in, STRINGS[0]);
        String second = MessageIO.readString(in, STRINGS[0]);

        return new PairEvent(connection,
                (first != null ? first : ""),
                (second != null ? second : ""));
    }

    // string table decoding
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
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
                    key = 83;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
