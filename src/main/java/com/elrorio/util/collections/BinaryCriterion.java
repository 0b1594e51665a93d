package com.elrorio.util.collections;

/**
 * Decides whether two objects match.
 *
 * @see Difference
 * @see Intersection
 */
public interface BinaryCriterion {

    /**
     * BinaryCriterionAdapter always passes its fixed object as o1.
     */
    boolean accepts(Object o1, Object o2);
}
