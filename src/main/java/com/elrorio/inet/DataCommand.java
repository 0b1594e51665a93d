package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataCommand extends Message2 {

    private final byte[] data;

    private static final String [] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    public DataCommand(Session session, long limit, byte[] data) {
        super(session, limit);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer()
                .append(strings[1])
                .append(id)
                .append(strings[2])
                .append(new HexFormat().format(data))
                .toString();
    }

    protected void accept(EventHandler handler) {
        ((DataCommandHandler) handler).onDataCommand(this);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link DataCommand#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = "f";
                    break;
                case 1:
                    constant = "r";
                    break;
                case 2:
                    constant = "c";
                    break;
                case 3:
                    constant = "Q";
                    break;
                default:
                    constant = "+";
            }

            //xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with '+'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= '+';
        }
        return chars;
    }

}
