/*
 * Turns file-changed notifications into trigger firings for one Domain. On construction the object
 * binds itself to the domain for an event class resolved by name and cached statically. Each
 * onFileChanged call passes its event on to fireEvent, and destroy undoes the binding. The name
 * string comes from toChars followed by decode.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.FileChangedEventHandler;
import com.elrorio.util.event.Event;

public class FileChangedTrigger extends TriggerContainer
        implements FileChangedEventHandler {

    public FileChangedTrigger(Domain domain) {
        super(domain);
        // On first use this both loads and caches the Class. A lookup failure throws from the
        // constructor, after super has already run.
        this.domain.bind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    private static final String eventClassName = decode(toChars(""));

    static Class eventClass;

    public void destroy() {
        domain.unbind(eventClass == null ? (eventClass = loadClass(eventClassName)) : eventClass, this);
    }

    public void onFileChanged(DirectoryMonitorFileChangedEvent evt) {
        fireEvent(((Event) (evt)));
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // The checked exception becomes an Error, so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only length-one input is XORed with 0x67 here.
            cs[0] ^= 0x67;
        }
        return cs;
    }

    // Reverses the XOR masking applied to the stored string
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 103;
                    break;
            }
            // Each character is XORed with the key for its position mod 5. The char cast keeps the
            // 16-bit result.
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
