/*
 * Supplies an AbstractEventBinder with a class test and a handler factory. matches is true only
 * when a given class is identical to a class resolved by name, and createHandler builds an
 * ExternalFileDownloadListener for a domain. The resolved class is cached in the static eventClass
 * after the first matches call.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class UploadWorkflow
        extends AbstractEventBinder {
    /**
     * Set during class initialization, before matches can read it.
     */
    private static final String encodedName = xorToString(xorChars(""));
    static Class eventClass;

    public UploadWorkflow(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class eventClass) {
        // A subclass of the resolved class is not accepted, because the test is identity.
        return eventClass ==
                (this.eventClass == null ? (this.eventClass = loadClass(encodedName)) :
                        this.eventClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        // A new listener is made for each domain.
        return new ExternalFileDownloadListener(domain);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            // Wraps the lookup failure so that matches throws an unchecked error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
                new char[]{nameChars[0] ^= '0'} :
                nameChars;
    }

    private static String xorToString(final char[] nameChars) {
        for (int i = 0,
             len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? 'j' : i % 5 == 1 ? 't' : i % 5 == 2 ?
                    '\u007f' : i % 5 == 3 ? '\u0015' : '0';
        return new String(nameChars).intern();
    }
}
