/*
 * A raw Comparator that sorts Class objects by their fully qualified names.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Orders classes by their names.
 */
final class ClassNameComparator implements Comparator {

    /**
     * Arguments that are not Class objects fail the cast. For example, java.lang.Object sorts
     * before java.lang.String.
     */
    public int compare(Object o1, Object o2) {
        return ((Class) o1).getName().compareTo(((Class) o2).getName());
    }
}
