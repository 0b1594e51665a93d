/*
 * Accepts an object only if its runtime class is exactly the given one, so subclass instances and
 * null are rejected.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

/**
 * Accepts the objects of exactly one class.
 */
public class ClassEqualityCriterion implements Criterion {

    private final Class type;

    public ClassEqualityCriterion(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    public boolean accepts(Object object) {
        return object != null && object.getClass() == type;
    }
}
