package com.elrorio.util.collections;

/**
 * Decides whether an object is accepted.
 *
 * @see ObjectFinder
 */
public interface Criterion {

    /**
     * Returns true to accept; the implementations here also handle null.
     */
    boolean accepts(Object object);
}
