/*
 * Registers each instance with its Domain under three event classes and forwards every
 * ReverseProxyDeletedEvent it handles to fireEvent. The three classes are resolved by name on
 * first use and cached in static fields shared by all instances. destroy unbinds them in the same
 * order the constructor binds them. Construction also touches static state held by other classes:
 * if Event.eventToggle is set, it rewrites AbstractEventBinder.counter.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class ReverseProxyDeletedListener extends TriggerContainer implements ReverseProxyDeletedEvent.Handler {

    /**
     * Index 2 feeds eventClass, 0 feeds handlerClass and 1 feeds listenerClass; the constructor
     * and destroy must use the same index for each field.
     */
    private static final String[] encodedClassNames = {xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))};
    static Class handlerClass, eventClass, listenerClass;

    public ReverseProxyDeletedListener(Domain domain) {
        super(domain);
        // The counter is read before any bind runs, so the later write is based on this snapshot:
        // with counter 4 and the toggle set, counter ends at 5 even if a bind changed it in the
        // meantime.
        int before = AbstractEventBinder.counter;
        this.domain.bind(eventClass == null ? (eventClass = loadClass(encodedClassNames[2])) : eventClass, this);
        this.domain.bind(handlerClass == null ? (handlerClass = loadClass(encodedClassNames[0])) : handlerClass, this);
        this.domain.bind(listenerClass == null ? (listenerClass = loadClass(encodedClassNames[1])) : listenerClass, this);
        // When the toggle is clear, the counter is left as it is.
        if (Event.eventToggle) {
            before++;
            AbstractEventBinder.counter = before;
        }
    }

    public void destroy() {
        domain.unbind(eventClass == null ? (eventClass = loadClass(encodedClassNames[2])) : eventClass, this);
        domain.unbind(handlerClass == null ? (handlerClass = loadClass(encodedClassNames[0])) : handlerClass, this);
        domain.unbind(listenerClass == null ? (listenerClass = loadClass(encodedClassNames[1])) : listenerClass, this);
    }

    public void handle(ReverseProxyDeletedEvent event) {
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
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
