/*
 * Class filter that accepts a class only when its direct superclass equals one fixed class, loaded
 * once during static initialization from a decoded name. Indirect subclasses, the fixed class
 * itself, interfaces and Object are rejected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.ClassFilter;

class SuperclassFilter implements ClassFilter
{
    private static final Class expectedSuperclass;
    static Class cachedClass;

    public boolean accept(Class clazz)
    {
        Class superClass = clazz.getSuperclass();
        // A null getSuperclass result gives false, since equals on a Class never matches null; a
        // null argument throws NullPointerException.
        return expectedSuperclass.equals(superClass);
    }

    static
    {
        // cachedClass is still null at this point, so the class is loaded now; if that load fails,
        // this filter class cannot be initialized or used.
        expectedSuperclass = cachedClass == null ? (cachedClass = loadClass(xorDecode(toXorChars("")))) : cachedClass;
    }

    static Class loadClass(String name)
    {
        try
        {
            try
            {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e)
            {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable t)
        {
            throw (RuntimeException)rethrow(t);
        }
    }

    private static char[] toXorChars(String targetString)
    {
        char[] input = targetString.toCharArray();
        if (input.length == 1) input[0] ^= 79;
        return input;
    }

    private static String xorDecode(char[] input)
    {
        int n = input.length;
        for (int i = 0; n > i; i++)
        {
            input[i] ^= new char[] {
                119,
                8,
                103,
                75,
                79
            }[(i % 5)];
        }
        return (new String(input)).intern();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
