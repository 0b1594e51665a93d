/*
 * Base for serializers that each handle one Message class: a subclass reports that class through
 * getType and writes a message to a TransferSession in process. checkType lets process compare a
 * message against getType. One shared DefaultSerializer is built in the static initializer, and
 * the text that checkType passes to the assertion is computed when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class AbstractSerializer {

    /**
     * Shared by every subclass; it is assigned only in the static block at the end of the class.
     */
    protected static final Message defaultSerializer;
    public static int count = 0;

    private static final String strings = decodeString(toObfuscatedChars(""));

    public abstract Class getType();

    public abstract void process(Message m, TransferSession session)
        throws IOException;

    /**
     * Compares exact runtime classes, so an instance of a subclass of getType() does not match;
     * the static strings field is passed along as the assertion's text.
     */
    protected void checkType(Message m) {
        Assert.areEqual(m.getClass(), getType(), strings);
    }

    /**
     * Only a one-character input is changed here, by an extra XOR with 0x6F; the array then goes
     * to decodeString.
     */
    private static char[] toObfuscatedChars(String str)
    {
        char chars[] = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6F;
        return chars;
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[])
    {
        int l = chars.length;
        char deobf[] = chars;
        for(int i1 = 0; (l = l) > i1; i1++)
        {
            int key;
            // The key depends on the position modulo 5: position 7 uses case 2 (key 108), and
            // position 10 wraps back to case 0 (key 114). deobf is the same array as chars, so the
            // input is overwritten in place.
            switch(i1 % 5)
            {
            case 0:
                key = 114;
                break;
            case 1:
                key = 33;
                break;
            case 2:
                key = 108;
                break;
            case 3:
                key = 126;
                break;
            default:
                key = 111;
                break;
            }
            deobf[i1] = (char)(deobf[i1] ^ key);
        }

        // Interned, so equal results share one String instance.
        return (new String(deobf)).intern();
    }

    static
    {
        defaultSerializer = new DefaultSerializer();
    }
}
