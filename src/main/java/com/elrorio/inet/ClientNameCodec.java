package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClientNameCodec implements Codec2 {

    private static final String [] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        Class c = PathCommand2.commandClass;
        if (c == null) {
            c = PathCommand2.loadClass(strings[0]);
            PathCommand2.commandClass = c;
        }

        return c;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream output) throws IOException {
        PathCommand2 pathCommand = (PathCommand2) command;

        String keyword = getCommandName();

        MessageIO.writeToken(keyword, strings[1], false, false, output);
        MessageIO.writeToken(pathCommand.getValue(), strings[1], false, true, output);
    }

    public Command readCommand(Session session, InputStream input) throws IOException {
        String keyword = MessageIO.readToken(input, false, strings[1]);
        if (!keyword.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        String clinetName = MessageIO.readToken(input, true, strings[1]);
        return new PathCommand2(session, clinetName);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link ClientNameCodec#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = ".";
                    break;
                case 1:
                    constant = "M";
                    break;
                case 2:
                    constant = "\t";
                    break;
                case 3:
                    constant = "X";
                    break;
                default:
                    constant = "_";
            }

            //xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with '_'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= '_';
        }
        return chars;
    }
}
