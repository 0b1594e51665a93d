package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ProbeCommand extends AbstractSegmentPacket {

    public static final String PAYLOAD_TEXT = decodeString(toXorChars(""));
    public static final byte[] PAYLOAD_BYTES
        = StringTools.encode(PAYLOAD_TEXT, decodeString(toXorChars("")));

    public ProbeCommand(Session session, long offset, long length, long size) {
        super(session, PAYLOAD_BYTES, offset, length, size);
    }

    protected void accept(EventHandler handler) {
        ((MessageEventHandler) handler).handleResult(this);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link ProbeCommand#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char[] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; ++i) {
            String constant = null;
            switch (i % 5) {
            case 0:
                constant = "S";
                break;
            case 1:
                constant = "-";
                break;
            case 2:
                constant = "5";
                break;
            case 3:
                constant = "0";
                break;
            default:
                constant = "p";
            }

            // xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with 'p'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (plainText.length() == 1) {
            chars[0] ^= 'p';
        }
        return chars;
    }

}
