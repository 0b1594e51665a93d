/*
 * An editor panel whose target class is loaded by name with Class.forName on the first
 * construction. The class is kept in a static field, and every later instance reuses it without
 * loading it again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ReflectivePanel
        extends BaseEditorPanel
{

    /**
     * Null until the first constructor call; package-visible, and read and written only in the
     * constructor in the code shown.
     */
    static Class cachedClass;
    private static final String className = decodeString(toXorChars(""));


    public ReflectivePanel (EventContext context, boolean readOnly)
    {
        // The assignment inside the conditional fills the cache on the first call, and later calls
        // pass the cached class.
        super(context, cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, readOnly);
    }

    static Class loadClass(String name)
    {

        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with
            // the original as its cause, so it leaves the constructor without needing a throws
            // clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();

        // A single-character input gets one extra XOR step here, before decodeString applies its
        // key.
        if (chars.length == 1)
        {
            chars[0] ^= '\021';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] str)
    {
        // The argument array is changed in place.
        char[] chars = str;
        int temp = str.length;
        for (int i = 0; i < temp; i++)
        {
            int chval = '\021';


            // The key value cycles by i % 5, and case 4 keeps the default value set above.
            switch (i % 5)
            {
                case 0:
                    chval = '\027';
                    break;
                case 1:
                    chval = '\032';
                    break;
                case 2:
                    chval = '\021';
                    break;
                case 3:
                    chval = '\\';
                    break;


                case 4:
                    break;
            }
            chars[i] ^= chval;
        }

        return new String(chars).intern();
    }

}
