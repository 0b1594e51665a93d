package com.elrorio.util.collections;

/**
 * Matches two objects that are equal.
 */
public class ObjectEqualityCriterion implements BinaryCriterion {

    public boolean accepts(Object o1, Object o2) {
        // Two nulls match; null never matches a non-null object.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
