/*
 * Text codec for one named command that takes a single string argument. writeCommand writes the
 * command name and then the message value as tokens, separated by strings[1]. readCommand reads a
 * token and returns null if it does not match the name, ignoring case. Otherwise it reads the
 * argument into a StringParamEvent, and the command class is cached in a static field of
 * StringParamEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec implements Codec2 {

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
        // Stores the loaded class in StringParamEvent's static field, so loading by name happens
        // only on the first call.
        return StringParamEvent.boundClass == null ? (StringParamEvent.boundClass = StringParamEvent.loadClass(strings[3])) : StringParamEvent.boundClass;
    }
    
    public String getDescription() {
        return strings[2];
    }
    
    public boolean isListed() {
        return false;
    }
    
    public void writeCommand(Command command, OutputStream output) throws IOException {
        StringParamEvent message = (StringParamEvent) command;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, output);
        MessageIO.writeToken(message.getValue(), strings[1], false, true, output);
    }
    
    public Command readCommand(Session client, InputStream input) throws IOException {
        String id = MessageIO.readToken(input, false, strings[1]);
        // A null return means the input is not this command; the name token has already been
        // consumed by then.
        if (!id.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        String argument = MessageIO.readToken(input, true, strings[1]);
        return new StringParamEvent(client, argument);
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // XORs each char in place with a key chosen by its index mod 5, then interns the
            // result.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 93 : i % 5 == 1 ? 113 : i % 5 == 2 ? 26 : i % 5 == 3 ? 47 : 58));
        }
        return new String(chars).intern();
    }
    
}
