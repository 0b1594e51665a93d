/*
 * Wraps a single int that toString prints after a fixed prefix, which is decoded once at class
 * load.
 */
package com.elrorio;

public class ValueHolder
{
    /**
     * Create a new object with <code>value</code> definition.
     * @param value A number used in default string representation.
     */
    public ValueHolder(int value)
    {
        this.value = value;
    }


    /**
     * Returns wrapped value.
     * @return wrapped value.
     */
    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        // A holder built with 5 yields the prefix followed by the text 5.
        return new StringBuffer().append(prefix).append(value).toString();
    }

    private static final String prefix = decode(toKeyChars(""));

    private int value;

    private static char[] toKeyChars(String string)
    {
        // A one-character input gets an extra XOR with 0x25 before decode applies its index-0 key.
        char[] source = string.toCharArray();
        if(source.length == 1)
        {
            source[0] = (char)(source[0] ^ 0x25);
        }
        return source;
    }

    /**
     * Each character is XORed in place with one of five keys picked by its index mod 5, so indexes
     * 0 and 5 share a key, and the result is interned.
     */
    private static String decode(char[] source)
    {
        for(int i=0, n=source.length; i<n; ++i)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 37;
                    break;
            }
            source[i] = (char)(source[i] ^ key);
        }
        String result = new String(source);
        return result.intern();
    }
}
