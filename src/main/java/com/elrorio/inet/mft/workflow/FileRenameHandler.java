package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;

public class FileRenameHandler extends TriggerContainer
  implements FileRenameEvent.Handler {

    private static final String encodedName;
    static Class eventClass;

    public FileRenameHandler(Domain domain) {
        super(domain);
        this.domain.bind(eventClass == null ?
                         (eventClass = loadClass(encodedName)) :
                         eventClass, this);
    }

    public void destroy() {
        this.domain.unbind(eventClass == null ?
                           (eventClass = loadClass(encodedName)) : eventClass,
                           this);
    }

    public void handle(FileRenameEvent fileRenameEvent) {
        fireEvent(fileRenameEvent);
    }

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
               new char[]{nameChars[0] ^= '\\'} :
               nameChars;
    }

    private static String xorDecode(final char[] nameChars) {
        for (int i = 0,
               len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? '-' : i % 5 == 1 ? '\u0002' : i % 5 ==
                          2 ? '2' : i % 5 == 3 ? 'O' : '\\';
        return new String(nameChars).intern();
    }

    static {
        encodedName = xorDecode(toXorChars(""));
    }
}
