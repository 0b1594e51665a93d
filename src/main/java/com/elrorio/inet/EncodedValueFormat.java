/*
 * Codec for ParameterizedCommand2. It writes the command name followed by the command's target,
 * turned into text by HostPortCodec.encode, and reads them back in the same order, rebuilding the
 * EncodedData target with HostPortCodec.decode. readCommand returns null when the first token is
 * not this command's name, compared without regard to case. isListed returns false for this codec.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EncodedValueFormat implements Codec2 {
    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // The class is looked up by name on the first call only and is then kept in
        // ParameterizedCommand2.cachedClass.
        return  ParameterizedCommand2.cachedClass==null?  ParameterizedCommand2.cachedClass =  ParameterizedCommand2.loadClass(strings[0]) :  ParameterizedCommand2.cachedClass;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream out) throws IOException {
        // The cast throws ClassCastException if the codec is given any other command type.
        ParameterizedCommand2 cmd = (ParameterizedCommand2)command;
        MessageIO.writeToken(getCommandName(), strings[1], false, false, out);
        // The encoded target is the only token after the name and is written with the fourth flag
        // true.
        MessageIO.writeToken(HostPortCodec.encode(cmd.getTarget()), strings[1], false, true, out);
    }

    public Command readCommand(Session sessionContext, InputStream in) throws IOException {
        String token = MessageIO.readToken(in, false, strings[1]);

        if (!token.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // The final token is read with the flag true and passed straight to HostPortCodec.decode;
        // this method adds no check of its own on the token or the decoded target.
        EncodedData target = HostPortCodec.decode(MessageIO.readToken(in, true, strings[1]));
        return new ParameterizedCommand2(sessionContext, target);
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
            key[0] ^= 29;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5. Cases 2 and 3 use
        // the same constant here.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 47;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 56;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 19;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 19;
                    break;
                }
                default: {
                    keyChars[i] ^= 29;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
