/*
 * Text codec for a command that carries a label and up to two numbers. writeCommand writes the
 * name, the label and each non-null bound as tokens. readCommand checks the name ignoring case,
 * reads the label and two optional tokens, and parses them as Long values into a RangeEvent. The
 * command class is cached in a static field of RangeEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SizedPathCodec implements Codec2 {

    private static final String[] strings = {

        /* 0 */ decodeString(decodeChars("")),
        /* 1 */            decodeString(decodeChars("")),
        /* 2 */                         decodeString(decodeChars("")),
        /* 3 */                                      decodeString(decodeChars(""))
    };

    public String getCommandName() {
        return strings[0];
    }
    
    public Class getCommandClass() {
        // Stores the loaded class in RangeEvent's static field, so loading by name happens only on
        // the first call.
        return RangeEvent.boundClass == null ? (RangeEvent.boundClass = RangeEvent.loadClass(strings[3])) : RangeEvent.boundClass;
    }
    
    public String getDescription() {
        return strings[2];
    }
    
    public boolean isListed() {
        return true;
    }
    
    public void writeCommand(Command command, OutputStream output) throws IOException {
        RangeEvent message = (RangeEvent) command;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, output);
        MessageIO.writeToken(message.getLabel(), strings[1], true, true, output);
        // Null bounds are left out entirely, so a written command has between two and four tokens.
        if (message.getMinValue() != null) {
            MessageIO.writeToken(message.getMinValue().toString(), strings[1], false, true, output);
        }
        if (message.getMaxValue() != null) {
            MessageIO.writeToken(message.getMaxValue().toString(), strings[1], false, true, output);
        }
    }

    public Command readCommand(Session client, InputStream input) throws IOException {
        String id = MessageIO.readToken(input, false, strings[1]);
        if (!id.equalsIgnoreCase(getCommandName())) {
            // A null return means the input is not this command; the name token has already been
            // consumed by then.
            return null;
        }
        String label = MessageIO.readString(input, strings[1]);
        String min = MessageIO.readToken(input, false, strings[1]);
        String max = MessageIO.readToken(input, false, strings[1]);
        // When both tokens are present they form a full range, so 10 and 20 become min 10 and max
        // 20; a non-numeric token throws NumberFormatException from the Long constructor.
        if (min != null && max != null) {
            return new RangeEvent(client, label, new Long(min), new Long(max));
        }
        else if (min != null) {
            return new RangeEvent(client, label, null, new Long(min));
        }
        else {
            // With no numeric tokens, both bounds stay null.
            return new RangeEvent(client, label, null, null);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 11);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // XORs each char in place with a key chosen by its index mod 5, then interns the
            // result.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 4 : i % 5 == 1 ? 67 : i % 5 == 2 ? 53 : i % 5 == 3 ? 44 : 11));
        }
        return new String(chars).intern();
    }
    
}
