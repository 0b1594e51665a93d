/*
 * Codec for NamedValueCommand, whose text form is the command name followed by one value token.
 * Both tokens are read and written through MessageIO with strings[3]. getCommandClass loads the
 * command class by name on first use and keeps it in NamedValueCommand.cachedClass. readCommand
 * returns null when the first token is not this command's name, compared without regard to case.
 * Otherwise it wraps the next token in a new command.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for a textual command written as its name followed by a value.
 */
public final class TextValueFormat implements Codec2 {
    public String getCommandName() {
        return strings[1];
    }

    public Class getCommandClass() {
        // The class is looked up only while NamedValueCommand.cachedClass is null; later calls
        // return the stored reference.
        return  NamedValueCommand.cachedClass==null?  NamedValueCommand.cachedClass =  NamedValueCommand.loadClass(strings[0]) :  NamedValueCommand.cachedClass;
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream out) throws IOException {
        // The cast throws ClassCastException if any other command type is passed in.
        NamedValueCommand cmd = ( NamedValueCommand)command;
        MessageIO.writeToken(getCommandName(), strings[3], false, false, out);
        // The value is written with the fourth flag true, unlike the command name before it.
        MessageIO.writeToken(cmd.getValue(), strings[3], false, true, out);
    }

    public Command readCommand(Session sessionContext, InputStream in) throws IOException {
        String token = MessageIO.readToken(in, false, strings[3]);

        // equalsIgnoreCase accepts the name in any letter case.
        if (!token.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // The value is read with the flag true and passed to the command unchecked, so whatever
        // readToken returns, including null, becomes the value.
        String value = MessageIO.readToken(in, true, strings[3]);
        return new NamedValueCommand(sessionContext, value);
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 7;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 6;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 112;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 43;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 62;
                    break;
                }
                default: {
                    keyChars[i] ^= 7;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
