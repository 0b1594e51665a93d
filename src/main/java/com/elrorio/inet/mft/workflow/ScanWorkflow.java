/*
 * Gives an AbstractEventBinder one event class to match and a handler factory. matches compares a
 * given class by identity against a class resolved by name, and createHandler returns a new
 * TriggerListener for a domain. The class is resolved on the first matches call and kept in the
 * static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ScanWorkflow
  extends AbstractEventBinder {

    /**
     * Computed during class initialization, before any matches call can use it.
     */
    private static final String encodedName = xorToString(xorChars(""));
    static Class eventClass;

    public ScanWorkflow(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class eventClass) {
        // this.eventClass names the static cache, because the parameter shadows it.
        return eventClass ==
          (this.eventClass == null ? (this.eventClass = loadClass(encodedName)) :
           this.eventClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        // A new listener is made for each domain passed in.
        return new TriggerListener(domain);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            // Resolution failure is reported as NoClassDefFoundError, keeping the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
               new char[] {nameChars[0] ^= 's'} :
               nameChars;
    }

    private static String xorToString(final char[] nameChars) {
        for (int i = 0,
                     len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? 'A' : i % 5 == 1 ? 'i' : i % 5 == 2 ?
                          '\021' : i % 5 == 3 ? '\021' : 's';
        return new String(nameChars).intern();
    }
}
