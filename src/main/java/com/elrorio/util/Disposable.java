package com.elrorio.util;

/**
 * <p>Simple disposable interface. Allows caller to be notified when an instance
 * is no longer being used. </p>
 *
 */
public interface Disposable {
    /**
     * <p>Invoked when instance is no longer being used.</p>
     */
    public void dispose();
}
