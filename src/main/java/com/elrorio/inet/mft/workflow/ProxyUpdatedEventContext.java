/*
 * Matches a single event class, which is loaded once by name and held statically, and creates a
 * GroupUpdatedHandler for each Domain. Both hooks serve AbstractEventBinder, which receives the
 * EventContext in the constructor.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ProxyUpdatedEventContext extends AbstractEventBinder {

    private static final String encodedClassName = xorToString(xorChars(""));

    public ProxyUpdatedEventContext(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class clazz) {
        // Returns true only when clazz is the identical cached Class object; a null argument
        // yields false once the class has loaded.
        return clazz == (filterClass == null ? (filterClass = loadClass(encodedClassName)) : filterClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new GroupUpdatedHandler(domain);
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
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Transforms the array in place. For an array of 7 chars, indexes 0 and 5 share key 91,
        // indexes 1 and 6 share 66, and indexes 2, 3 and 4 take 55, 47 and 67.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class filterClass;
}
