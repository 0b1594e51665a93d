/*
 * Reads a bean property through reflection: getPropertyValue finds a public no-argument method
 * named accessorPrefix plus the property name with its first character upper-cased, then invokes
 * it on the bean. Found methods are kept in a static map keyed by class and property name, so each
 * pair is looked up only once.
 */
package com.elrorio.inet.mft.transport.web.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BeanTools {

    private static Map cache = new HashMap();
    private static final String accessorPrefix = xorDecode(toXorChars(""));   // put before the capitalized property name to form the accessor method name

    public static Object getPropertyValue(String name, Object bean) throws Exception {
        Method method = getMethod(name, bean.getClass());
        // Without this, a public method declared on a non-public class cannot be invoked
        // reflectively from another package.
        if (!Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method.invoke(bean, null);
    }

    private static Method getMethod(String name, Class cls) throws Exception {
        // accessors are cached per class and property
        Object key = Arrays.asList(cls, name);
        Method method = (Method) cache.get(key);
        if (method == null) {
            // For "count" this looks up accessorPrefix + "Count". An empty name throws
            // StringIndexOutOfBoundsException, and a missing method throws NoSuchMethodException
            // out to the caller.
            method = cls.getMethod(new StringBuffer().append(accessorPrefix).append(Character.toUpperCase(name.charAt(0))).append(name.substring(1)).toString(), null);
            cache.put(key, method);
        }

        return method;
    }

    private BeanTools() {
    }

    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 102 : i % 5 == 1 ? 31 : i % 5 == 2 ? 117 : i % 5 == 3 ? 29 : 88));
        }
        return new String(encoded).intern();
    }
}
