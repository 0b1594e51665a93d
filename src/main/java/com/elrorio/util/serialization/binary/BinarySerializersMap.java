package com.elrorio.util.serialization.binary;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the {@link BinarySerializerEntry} that {@link ObjectSerializer} uses for a class.
 */
final public class BinarySerializersMap {

    /**
     * The map is synchronized, so concurrent registration and lookup share one lock.
     */
    private static final Map serializers = Collections.synchronizedMap(new HashMap());

    static {
        // Registered while the class initializes, before any lookup can run.
        register(new ObjectArraySerializer());
    }

    /**
     * Makes <code>entry</code> the serializer of its supported class.
     */
    private static void register(BinarySerializerEntry entry) {
        // A later entry for the same class replaces the earlier one.
        serializers.put(entry.getSupportedClass(), entry);
    }

    /**
     * @return the serializer registered for <code>type</code>, or <code>null</code>.
     */
    public static BinarySerializerEntry findSerializer(Class type) {
        // Lookup is by exact class: subclasses of a registered class find nothing.
        return (BinarySerializerEntry) serializers.get(type);
    }

    private BinarySerializersMap() {
    }

}
