package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Destroys groups of {@link Destroyable} objects.
 */
public final class DestroyableTools {

    private DestroyableTools() {
    }

    public static void destroy(Destroyable[] destroyables) {
        Assert.notNull(destroyables);
        for (int i = 0; i < destroyables.length; i++) {
            // Null entries are skipped.
            if (destroyables[i] != null) {
                // Nothing is caught, so an exception from one destroy stops the remaining ones.
                destroyables[i].destroy();
            }
        }
    }

    /**
     * Destroys each element; the collection is copied first, as destroying an element
     * may remove it from the collection.
     */
    public static void destroy(Collection destroyables) {
        Assert.notNull(destroyables);
        for (Iterator i = new ArrayList(destroyables).iterator(); i.hasNext();) {
            // An element that is not Destroyable throws ClassCastException.
            Destroyable destroyable = (Destroyable) i.next();
            if (destroyable != null) {
                destroyable.destroy();
            }
        }
    }
}
