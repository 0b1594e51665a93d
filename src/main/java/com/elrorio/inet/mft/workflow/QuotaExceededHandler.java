/*
 * Relays file-transfer quota-exceeded events from a Domain into the event firing inherited from
 * TriggerContainer. Construction binds this instance under a class resolved by name,
 * onQuotaExceeded forwards each event to fireEvent, and destroy unbinds under the same class. The
 * Class is looked up once and then cached in the static eventClass, which every instance shares.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededListener;
import com.elrorio.util.event.Event;

public class QuotaExceededHandler extends TriggerContainer
  implements FileTransferQuotaExceededListener {

    private static final String encodedName;
    static Class eventClass;

    public QuotaExceededHandler(Domain domain) {
        super(domain);
        // On the first construction the class is loaded and cached; any later construction or
        // destroy skips the lookup.
        this.domain.bind(eventClass == null ?
                         (eventClass = loadClass(encodedName)) :
                         eventClass, this);
    }

    public void destroy() {
        this.domain.unbind(eventClass == null ?
                           (eventClass = loadClass(encodedName)) : eventClass,
                           this);
    }

    public void onQuotaExceeded(FileTransferQuotaExceededEvent event) {
        fireEvent((Event) event);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception as the cause of an unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(final String name) {
        char[] nameChars = name.toCharArray();
        // The XOR is applied to the array's single element, and that char is copied into a new
        // one-element array.
        return nameChars.length == 1 ?
               new char[]{nameChars[0] ^= '_'} :
               nameChars;
    }

    private static String xorDecode(final char[] nameChars) {
        for (int i = 0,
               len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? '{' : i % 5 == 1 ? 'K' : i % 5 == 2 ?
                          '[' : i % 5 == 3 ? 'U' : '_';
        return new String(nameChars).intern();
    }

    static {
        // The static block runs before any constructor, so encodedName is set before the first
        // bind.
        encodedName = xorDecode(toXorChars(""));
    }
}
