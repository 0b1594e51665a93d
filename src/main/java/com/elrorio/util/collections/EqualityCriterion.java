package com.elrorio.util.collections;

/**
 * Accepts the objects equal to a given one.
 */
public class EqualityCriterion implements Criterion {

    private final Object value;

    public EqualityCriterion(Object value) {
        this.value = value;
    }

    public boolean accepts(Object object) {
        // A null value accepts only null; otherwise the value's equals decides.
        return value == null ? object == null : value.equals(object);
    }
}
