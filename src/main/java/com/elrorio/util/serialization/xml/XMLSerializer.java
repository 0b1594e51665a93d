/*
 * Writes objects as XML through java.beans.XMLEncoder and gives each new encoder the persistence
 * delegates in a static registry. The static block registers ByteArrayShell.Delegate when the
 * class loads. serialize writes and flushes one object and returns this for chaining, and close
 * ends the document.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.serialization.SerializationException;
import com.elrorio.util.serialization.Serializer;

import java.beans.XMLEncoder;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class XMLSerializer
    implements Serializer {

    /**
     * Keyed by supported Class, so registering a second entry for the same class replaces the
     * first.
     */
    private static final Map delegates = Collections.synchronizedMap(new HashMap());

    private final XMLEncoder encoder;

    public static void registerDelegate(DelegateEntry entry) {
        delegates.put(entry.getSupportedClass(), entry);
    }

    /**
     * Although an instance method, it removes from the static registry and so affects every
     * serializer built afterwards.
     */
    public void unregisterDelegate(Class delegateClass) {
        delegates.remove(delegateClass);
    }

    public XMLSerializer(OutputStream out) {
        encoder = new XMLEncoder(out);
        setupDelegates();
    }

    public Serializer serialize(Object object)
            throws SerializationException {
        encoder.writeObject(object);
        encoder.flush();
        return this;
    }

    public void close() {
        encoder.close();
    }
    
    /**
     * Only entries registered before this serializer is built are installed; when
     * ByteArrayShell.tally is non-zero the loop stops after the first entry.
     */
    private void setupDelegates()
    {
        boolean oldTally = ByteArrayShell.tally != 0;
        for (DelegateEntry entry : (Collection<DelegateEntry>) delegates.values()) {
            encoder.setPersistenceDelegate(entry.getSupportedClass(), entry.getDelegate());
            if (oldTally)
                break;
        }

    }

    static {
        registerDelegate(new ByteArrayShell.Delegate());
    }
}
