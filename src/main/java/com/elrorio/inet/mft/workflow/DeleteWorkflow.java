package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class DeleteWorkflow
  extends AbstractEventBinder {
    private static final String encodedName;
    static Class eventClass;

    public DeleteWorkflow(EventContext eventContext) {
        super(eventContext);
    }

    protected boolean matches(Class eventClass) {
        return eventClass ==
          (this.eventClass == null ? (this.eventClass = loadClass(encodedName)) :
           this.eventClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new ServiceStopListener(domain);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
               new char[]{nameChars[0] ^= '7'} :
               nameChars;
    }

    private static String xorToString(final char[] nameChars) {
        for (int i = 0,
               len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? '&' : i % 5 == 1 ? '\u001a' : i % 5 == 2 ?
                          '/' : i % 5 == 3 ? '\u0005' : '7';
        return new String(nameChars).intern();
    }

    static {
        encodedName = xorToString(xorChars(""));
    }
}
