package com.elrorio.util.serialization.xml;

import java.beans.PersistenceDelegate;

/**
 * <code>DelegateEntry</code> names the persistence delegate that {@link XMLSerializer}
 * uses for one class.
 *
 * @see XMLSerializer#registerDelegate(DelegateEntry)
 */
public interface DelegateEntry {

    /**
     * @return the class the delegate writes.
     */
    Class getSupportedClass();

    /**
     * @return the delegate writing instances of the supported class.
     */
    PersistenceDelegate getDelegate();

}
