/*
 * Binds each instance to its Domain under one event class when it is constructed and unbinds it in
 * destroy. Every DomainStoppedEvent passed to handle goes on to the inherited fireEvent. The class
 * is resolved by name once and kept in a static field for all instances.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceEventHandler;

public class DomainStoppedListener extends TriggerContainer implements ServiceEventHandler {

    private static final String encodedClassName = xorToString(xorChars(""));

    public DomainStoppedListener(Domain domain) {
        super(domain);
        this.domain.bind(domainStoppedClass == null ? (domainStoppedClass = loadClass(encodedClassName)) : domainStoppedClass, this);
    }

    public void destroy() {
        domain.unbind(domainStoppedClass == null ? (domainStoppedClass = loadClass(encodedClassName)) : domainStoppedClass, this);
    }

    public void handle(DomainStoppedEvent event) {
        fireEvent(event);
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
        // Only a one-character array is altered, by XOR with 0x41; any other length, including
        // empty, comes back unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        // Each position is XORed with one of five keys chosen by index modulo 5, so the keys
        // repeat every five chars; for example, index 7 takes the index-2 key, 115.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class domainStoppedClass;
}
