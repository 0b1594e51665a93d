/*
 * Subscribes each instance to its Domain for one event class and passes every DomainStartedEvent
 * it receives on to the inherited fireEvent. The class is looked up by name on first use and
 * cached in a static field shared by all instances, so bind in the constructor and unbind in
 * destroy see the same Class object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceListener;

public class DomainStartedListener extends TriggerContainer implements ServiceListener {

    /**
     * Built once during class initialization by running the literal through xorChars and then
     * xorToString.
     */
    private static final String encodedClassName = xorToString(xorChars(""));

    public DomainStartedListener(Domain domain) {
        super(domain);
        this.domain.bind(domainStartedClass == null ? (domainStartedClass = loadClass(encodedClassName)) : domainStartedClass, this);
    }

    public void destroy() {
        domain.unbind(domainStartedClass == null ? (domainStartedClass = loadClass(encodedClassName)) : domainStartedClass, this);
    }

    public void handle(DomainStartedEvent event) {
        fireEvent(event);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked, so it is rewrapped as an unchecked
            // NoClassDefFoundError that carries the original as its cause; callers such as the
            // constructor need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string literal
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class domainStartedClass;
}
