/*
 * Represents a depth setting as either a non-negative integer or the INFINITY constant, stored as
 * a string. Equality and hashing use that string. valueOf turns null, text matching INFINITY
 * (ignoring case), or non-numeric text into INFINITY, and numeric text into a new instance.
 * getValue gives -1 for INFINITY and the parsed number otherwise.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth
{

    private static final String depthPrefix;
    public static final Depth ZERO;
    public static final Depth ONE;
    public static final Depth INFINITY;
    private final String value;

    /**
     * For example, "2" yields a new Depth holding "2", while "abc" or null yields INFINITY. "-1"
     * parses but goes through the public constructor, where Assert.greaterOrEqual checks it.
     */
    public static Depth valueOf(String string)
    {
        if (string == null || INFINITY.value.equalsIgnoreCase(string))
            return INFINITY;
        try
        {
            // Each call makes a new instance, so compare results with equals, not ==.
            return new Depth(Integer.parseInt(string));
        }
        catch (NumberFormatException ignore)
        {
            return INFINITY;
        }
    }

    public Depth(int theValue)
    {
        // The assertion message is the prefix followed by the rejected number.
        Assert.greaterOrEqual(theValue, 0L, (new StringBuffer()).append(depthPrefix).append(theValue).toString());
        value = String.valueOf(theValue);
    }

    public int getValue()
    {
        // This is an identity check, so only the INFINITY constant returns -1. Every other
        // instance parses its stored string.
        if (this == INFINITY)
            return -1;
        else
            return Integer.parseInt(value);
    }

    public String toString()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
        {
            return false;
        } else
        {
            Depth depth = (Depth) o;
            return value.equals(depth.value);
        }
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    /**
     * This constructor is used only by the constants. It accepts text that the public int
     * constructor could not produce, after Assert.isValidString checks it.
     */
    private Depth(String theValue)
    {
        Assert.isValidString(theValue);
        value = theValue;
    }

    static
    {
        char[] depthPrefixChars = decodeChars("");
        depthPrefix = decodeString(depthPrefixChars);
        ZERO = new Depth("");
        ONE = new Depth("");
        // The prefix and all three constants are set during class initialization, before valueOf
        // can compare against INFINITY.
        INFINITY = new Depth(decodeString(decodeChars("")));
    }
    private static char[] decodeChars(String string)
    {
        char sting[] = string.toCharArray();
        // A one-character array is XORed with 'r', the same value as the key's fifth position.
        if (sting.length == 1)
            sting[0] ^= 'r';
        return sting;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char string[])
    {
        // For example, index 2 uses '&' and index 8 uses 'n' (8 % 5 = 3).
        for (int i = 0; i < string.length; i++)
            string[i] ^= (i % 5 == 0 ? '\016' : (i % 5 == 1 ? '\007' : (i % 5 == 2 ? '&' : (i % 5 == 3 ? 'n' : 'r'))));
        return new String(string).intern();
    }
}
