/*
 * Registers each instance with its Domain for a single event class in the constructor and forwards
 * every ServiceStartEvent given to handle to the inherited fireEvent. The class is found by name
 * once and stored in a static field. destroy uses that same lookup, so it removes exactly the
 * registration the constructor made.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.common.Domain;

public class ServiceStartListener extends TriggerContainer implements ServiceStartEvent.Handler {

    private static final String encodedClassName = xorToString(xorChars(""));

    public ServiceStartListener(Domain domain) {
        super(domain);
        this.domain.bind(serviceStartClass == null ? (serviceStartClass = loadClass(encodedClassName)) : serviceStartClass, this);
    }

    public void destroy() {
        domain.unbind(serviceStartClass == null ? (serviceStartClass = loadClass(encodedClassName)) : serviceStartClass, this);
    }

    public void handle(ServiceStartEvent event) {
        fireEvent(event);
    }

    static Class loadClass(String name) {
        try {
            // Resolved with the class loader of this class; a missing class becomes a
            // NoClassDefFoundError that keeps the original exception as its cause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string literal
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Keys cycle with index modulo 5, so position 5 reuses the position-0 key, 26.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class serviceStartClass;
}
