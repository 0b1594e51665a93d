/*
 * Attaches endpoint panels to service events. On construction it binds itself in the given
 * EventContext to two event classes resolved by name, caching each resolved Class in a static
 * field so later instances skip the lookup. onResult builds a panel for a descriptor that is a
 * ServiceSettings, and onServiceContext adds a new panel when the event's target class equals a
 * third resolved class.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.ClassEvent;
import com.elrorio.inet.mft.management.client.gui.ResultEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler4;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventListener implements ResultEventHandler, ServiceEventHandler4 {

    private static final String[] names = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    private final EventContext eventContext;

    public ServiceEventListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        eventContext.bind(firstEventType == null ? firstEventType = loadClass(names[0]) : firstEventType, this);
        eventContext.bind(secondEventType == null ? secondEventType = loadClass(names[1]) : secondEventType, this);
    }

    public void onResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof ServiceSettings) {
            // Descriptors of any other type leave the event unchanged.
            event.setPanel(new ServiceEndpointPanel(eventContext, (ServiceSettings) descriptor));
        }
    }

    public void onServiceContext(ClassEvent event) {
        Class targetClass = event.getTargetClass();
        // The third class is resolved on the first context event and reused after that.
        if ((thirdEventType == null ? thirdEventType = loadClass(names[2]) : thirdEventType).equals(targetClass)) {
            event.addHandler(new ServiceEndpointPanel(eventContext));
        }
    }

    static Class firstEventType;
    static Class secondEventType;
    static Class thirdEventType;

    /**
     * A missing class surfaces as NoClassDefFoundError, carrying the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(final String name) { try {return Class.forName(name);} catch (final ClassNotFoundException e) {final NoClassDefFoundError error = new NoClassDefFoundError();error.initCause(e);throw error;} }

    private static char[] toXorChars(final String str) { char[] chars = str.toCharArray(); if (chars.length > 0) chars[0] = chars.length < 2 ? (char) (chars[0] ^ 0x4c) : chars[0];return chars;}

    private static String xorToString(char[] chars) { int length = chars.length;for (int i = 0; length > i; i = i + 1) {chars[i] ^= i % 5 == 0 ? 0x3e : i % 5 == 1 ? 0x7b : i % 5 == 2 ? 0x18 : i % 5 == 3 ? 0x70 : 0x4c;}return new String(chars).intern();}
}
