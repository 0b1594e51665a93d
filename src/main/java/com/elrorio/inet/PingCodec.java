package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingCodec implements Codec2 {

    private static final String [] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    public String getCommandName() {
        return strings[4];
    }

    public Class getCommandClass() {
        Class c = SimpleCommand.cachedClass;
        if (c == null) {
            c = SimpleCommand.loadClass(strings[1]);
            SimpleCommand.cachedClass = c;
        }

        return c;
    }

    public String getDescription() {
        return strings[0];
    }

    public boolean isListed() {
        return false;
    }

    public void writeCommand(Command command, OutputStream outputStream) throws IOException {
        Assert.areEqual(command.getClass(), getCommandClass(), strings[2]);

        MessageIO.writeToken(getCommandName(), strings[3], false, false, outputStream);
    }

    public Command readCommand(Session session, InputStream inputStream) throws IOException {
        String keyword = MessageIO.readToken(inputStream, false, strings[3]);
        if (!keyword.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        return new SimpleCommand(session);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link PingCodec#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char[] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
            case 0:
                constant = "j";
                break;
            case 1:
                constant = "\u001F";
                break;
            case 2:
                constant = "\u007F";
                break;
            case 3:
                constant = "!";
                break;
            default:
                constant = "D";
            }

            // xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with 'D'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= 'D';
        }
        return chars;
    }

}
