/*
 * Relays EmailFileRetrievedEvent instances to the inherited fireEvent after registering itself
 * with the Domain under one event class at construction. destroy reverses that registration. Both
 * look the class up through the same static cache and load it by name only while the field is
 * still null.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.common.Domain;

public class EmailFileRetrievedListener extends TriggerContainer implements EmailFileRetrievedEvent.Handler {

    private static final String encodedClassName = xorToString(xorChars(""));

    public EmailFileRetrievedListener(Domain domain) {
        super(domain);
        // On the first call the conditional both stores and yields the loaded class; later calls
        // just read the field.
        this.domain.bind(emailRetrievedClass == null ? (emailRetrievedClass = loadClass(encodedClassName)) : emailRetrievedClass, this);
    }

    public void destroy() {
        domain.unbind(emailRetrievedClass == null ? (emailRetrievedClass = loadClass(encodedClassName)) : emailRetrievedClass, this);
    }

    public void handle(EmailFileRetrievedEvent event) {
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
        char[] chars = s.toCharArray();
        // A one-element array is XORed here with 0x1d and again at index 0 in xorToString; longer
        // or empty arrays skip this step.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class emailRetrievedClass;
}
