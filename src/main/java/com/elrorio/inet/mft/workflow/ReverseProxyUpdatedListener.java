/*
 * Binds each instance to its Domain under three event classes and passes every
 * ReverseProxyUpdatedEvent it handles to fireEvent; destroy unbinds the same three in the same
 * order. The classes are loaded from a three-name array on first use and cached in static fields
 * shared by all instances. Construction may also flip the static Event.eventToggle, depending on
 * AbstractEventBinder.counter, so the order in which such listeners are created affects that
 * shared flag.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class ReverseProxyUpdatedListener extends TriggerContainer implements ReverseProxyUpdatedEvent.Handler {

    /**
     * Index 1 feeds eventClass, 0 feeds handlerClass and 2 feeds listenerClass; the constructor
     * and destroy must use the same indexes for each field.
     */
    private static final String[] encodedClassNames = {xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))};
    static Class handlerClass, eventClass, listenerClass;

    public ReverseProxyUpdatedListener(Domain domain) {
        super(domain);
        // Snapshot taken before binding; any counter change made during the binds does not affect
        // the check below.
        int before = AbstractEventBinder.counter;
        this.domain.bind(eventClass == null ? (eventClass = loadClass(encodedClassNames[1])) : eventClass, this);
        this.domain.bind(handlerClass == null ? (handlerClass = loadClass(encodedClassNames[0])) : handlerClass, this);
        this.domain.bind(listenerClass == null ? (listenerClass = loadClass(encodedClassNames[2])) : listenerClass, this);
        // A zero counter leaves the toggle as it is and any other value inverts it. With counter
        // 3, a true toggle becomes false, and a second such construction turns it back to true.
        if (before != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public void destroy() {
        domain.unbind(eventClass == null ? (eventClass = loadClass(encodedClassNames[1])) : eventClass, this);
        domain.unbind(handlerClass == null ? (handlerClass = loadClass(encodedClassNames[0])) : handlerClass, this);
        domain.unbind(listenerClass == null ? (listenerClass = loadClass(encodedClassNames[2])) : listenerClass, this);
    }

    public void handle(ReverseProxyUpdatedEvent event) {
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
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
