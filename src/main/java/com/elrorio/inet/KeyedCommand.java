/*
 * Base command that holds three byte arrays and returns each one raw or as text. Each text getter
 * calls StringTools.decode with strings[1] as its second argument. getParametersString builds a
 * summary from fixed text pieces in strings, the inherited id and the three decoded values. The
 * strings table is built once, when the class loads, by passing each entry through toXorChars and
 * then decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public abstract class KeyedCommand  extends Message3 {

    /**
     * The constructor stores the arrays as given and the getters return those same arrays, so a
     * change made by a caller shows up in later decoded strings.
     */
    private final byte[] firstBytes;
    private final byte[] secondBytes;
    private final byte[] thirdBytes;


    /**
     * Indexes in use: 0 is the name, 1 is the decode argument, and 2 to 5 are the text pieces in
     * getParametersString.
     */
    private static final String [] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    protected KeyedCommand(Session session, byte[] firstBytes, byte[] secondBytes, byte[] thirdBytes) {
        super(session);
        Assert.notNull(firstBytes);
        this.firstBytes = firstBytes;

        Assert.notNull(secondBytes);
        this.secondBytes = secondBytes;

        Assert.notNull(thirdBytes);
        this.thirdBytes = thirdBytes;
    }

    public byte[] getFirstBytes() {
        return firstBytes;
    }

    /**
     * The bytes are decoded again on every call, because the result is not cached.
     */
    public String getFirstString() {
        return StringTools.decode(firstBytes, strings[1]);
    }

    public byte[] getSecondBytes() {
        return secondBytes;
    }

    public String getSecondString() {
        return StringTools.decode(secondBytes, strings[1]);
    }

    public byte[] getThirdBytes() {
        return thirdBytes;
    }

    public String getThirdString() {
        return StringTools.decode(thirdBytes, strings[1]);
    }

    public String getName() {
        return strings[0];
    }

    /**
     * All three getters run on every call, so the output follows the current contents of the
     * arrays.
     */
    public String getParametersString() {
        return new StringBuffer()
                .append(strings[4])
                .append(id)
                .append(strings[5])
                .append(getFirstString())
                .append(strings[3])
                .append(getSecondString())
                .append(strings[2])
                .append(getThirdString()).toString();
    }

    /**
     * Dispatches to SessionEventHandler9.handleEvent; a handler of any other type fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SessionEventHandler9) handler).handleEvent(this);
    }

    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link KeyedCommand#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        // The XOR key repeats every five positions; for example, position 7 gives 7 % 5 = 2 and
        // uses the third key, 'y'.
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = "\u001E";
                    break;
                case 1:
                    constant = "G";
                    break;
                case 2:
                    constant = "y";
                    break;
                case 3:
                    constant = "A";
                    break;
                default:
                    constant = "S";
            }

            //xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        // intern returns the pooled instance, so equal decoded strings share one object.
        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with 'S'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        // toCharArray returns a new array, so the in-place XOR in decodeString never changes
        // plainText.
        char[] chars = plainText.toCharArray();
        // Only a one-character input is XOR-ed here. decodeString then XORs position 0 with its
        // own key, so that character goes through both steps.
        if (plainText.length() == 1) {
            chars[0] ^= 'S';
        }
        return chars;
    }
}
