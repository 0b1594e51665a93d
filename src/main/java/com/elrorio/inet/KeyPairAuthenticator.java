/*
 * Holds a key pair whose public and private halves must both be non-null. On initialize it binds
 * itself on the session under a class looked up by name, and it always returns true. onStatus then
 * hands the stored key pair to each KeyPairTask it receives.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

public class KeyPairAuthenticator
    implements ConnectHandler, StatusEventHandler
{
    private final KeyPair keyPair;
    /**
     * Caches the class used as the binding key, loaded on the first initialize call.
     */
    static Class bindClass;
    private static final String name = decodeString(xorChars(""));

    public KeyPairAuthenticator(KeyPair keyPair)
    {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        // The halves are checked after assignment, so construction still fails if either half is
        // null.
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean initialize(Session session)
    {
        // The class lookup happens at first use, so a missing class surfaces as
        // NoClassDefFoundError from initialize rather than at construction.
        session.bind(KeyPairAuthenticator.bindClass == null ? (KeyPairAuthenticator.bindClass = loadClass(name)) : KeyPairAuthenticator.bindClass, this);
        return true;
    }

    public void onStatus(KeyPairTask authTask)
    {
        // The same KeyPair instance is passed to every task.
        authTask.setKeyPair(this.keyPair);
    }

    static Class loadClass(java.lang.String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {

            // Wraps the checked lookup failure in an Error that keeps the cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= '\006';
        }

        return chars;
    }

    /**
     * XORs characters by index mod 5 with 'K', 'w', '[', '4' and '\006', in place, then interns
     * the result.
     */
    private static String decodeString(char[] chars)
    {
        int index, length;
        char aChar;
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];

            switch (index % 5)
            {
                case 0:
                    aChar ^= 'K';
                    break;
                case 1:
                    aChar ^= 'w';
                    break;
                case 2:
                    aChar ^= '[';
                    break;
                case 3:
                    aChar ^= '4';
                    break;
                default:
                    aChar ^= '\006';
                    break;
            }

            chars[index] = aChar;
        }

        return new String(chars).intern();
    }
}
