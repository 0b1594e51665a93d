/*
 * Event binder that claims exactly one event class and creates a DirectoryFileDeletedHandler for a
 * given domain. The class is looked up by name the first time matches runs and cached in a static
 * field. The comparison uses ==, so a subclass of the looked-up class returns false.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ServerEventBinder extends AbstractEventBinder {

    static Class eventClass;

    private static final String eventClassName = decode(prepare(""));

    public ServerEventBinder(EventContext context) {
        super(context);
    }

    protected boolean matches(Class candidate) {
        // Loads and caches the class on the first call; every later call compares against the
        // cached Class.
        return candidate == (eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)));
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new DirectoryFileDeletedHandler(domain);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError,
            // keeping it as the cause, so a missing class surfaces as an Error from matches.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            // XORs each character with one of five keys picked by index mod 5, then interns the
            // result.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
