package com.elrorio.util;

/**
 * Selects classes, e.g. those loaded from a jar.
 */
public interface ClassFilter {

    /**
     * Answer true to keep the class, false to leave it out.
     */
    boolean accept(Class clazz);
}
