/*
 * Carries report-completed callbacks into the trigger machinery. The constructor binds this
 * handler to the domain under an event class looked up by name, destroy unbinds it under the same
 * class, and onReportCompleted forwards each event to fireEvent. The name is rebuilt at class
 * initialisation by toKeyChars and then decodeChars, and the loaded Class is cached in the static
 * eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class ReportCompletedHandler extends TriggerContainer implements ReportCompletedListener {

    static Class eventClass;
    private static final String className = decodeChars(toKeyChars(""));

    public ReportCompletedHandler(Domain domainContext) {
        super(domainContext);
        // The first instance triggers Class.forName and later ones reuse the cache. A load failure
        // aborts construction with NoClassDefFoundError.
        domain.bind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void destroy() {
        // Looks up the Class through the same cache, so it removes exactly the binding the
        // constructor added.
        domain.unbind(eventClass == null ? (eventClass = classForName(className)) : eventClass, this);
    }

    public void onReportCompleted(ReportCompletedEvent event) {
        fireEvent((Event) event);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception as an Error, with the original attached via initCause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XORs each char with a five-value rotating key
    private static String decodeChars(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            // Index i picks key i % 5, so index 3 and index 8 both take the fourth case.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    // Strings shorter than two chars get their first char pre-XORed
    private static char[] toKeyChars(String value) {
        char[] chars = value.toCharArray();
        // Arrays of length zero or of two or more are returned untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }

        return chars;
    }
}
