/*
 * Supplies AbstractEventBinder with a filter that accepts exactly one event class and a factory
 * that creates a GroupDeletedHandler for each Domain it is given. The filter class is loaded by
 * name on the first matches call and cached in a static field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ProxyEventContext extends AbstractEventBinder {

    private static final String encodedClassName = xorToString(xorChars(""));

    public ProxyEventContext(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class clazz) {
        // Comparison is by identity against the cached class; a failed load surfaces as
        // NoClassDefFoundError from this call rather than as a false result.
        return clazz == (filterClass == null ? (filterClass = loadClass(encodedClassName)) : filterClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        // Each call returns a fresh handler; nothing here keeps or reuses it.
        return new GroupDeletedHandler(domain);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string literal
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class filterClass;
}
