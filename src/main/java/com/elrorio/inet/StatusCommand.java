package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class StatusCommand extends Command {

    private static final String strings = decodeString(toXorChars(""));
    static Class cachedClass;

    public StatusCommand(Session session) {
        super(session);
    }

    public String getName() {
        return strings;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((StatusCommandHandler) handler).onStatusCommand(this);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link StatusCommand#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = "\u000E";
                    break;
                case 1:
                    constant = "\u0004";
                    break;
                case 2:
                    constant = "+";
                    break;
                case 3:
                    constant = "@";
                    break;
                default:
                    constant = ")";
            }

            //xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with ')'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= ')';
        }
        return chars;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);

            throw error;
        }
    }

}
