package com.elrorio.util;

/**
 * An object that holds resources or bindings and releases them when destroyed.
 */
public interface Destroyable {

    /**
     * DestroyableTools calls this for each non-null element it is given.
     */
    void destroy();
}
