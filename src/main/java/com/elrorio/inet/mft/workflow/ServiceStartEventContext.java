/*
 * Gives AbstractEventBinder a matches filter for one event class and a createHandler that builds a
 * DirectoryCreateHandler for a Domain. The filter class is resolved by name on first use and
 * cached statically. The constructor only passes the EventContext up.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ServiceStartEventContext extends AbstractEventBinder {

    private static final String encodedClassName = xorToString(xorChars(""));

    public ServiceStartEventContext(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class clazz) {
        // Identity comparison, so subclasses of the cached class are rejected.
        return clazz == (filterClass == null ? (filterClass = loadClass(encodedClassName)) : filterClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new DirectoryCreateHandler(domain);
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
        // Converts the literal to a fresh char array that xorToString then rewrites in place; only
        // a length of exactly one triggers the extra XOR with 0x41.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results the same String instance.
        return new String(chars).intern();
    }

  static Class filterClass;
}
