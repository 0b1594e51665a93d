/*
 * Keeps, in their original order, the elements of the first collection or array that have no match
 * in the second, where the stored BinaryCriterion decides what a match is. For each element of the
 * first input it builds a BinaryCriterionAdapter and an ObjectFinder, and the finder scans the
 * second input, so the work grows with the product of the two sizes.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Difference {

    private final BinaryCriterion criterion;

    public Difference(BinaryCriterion criterion) {
        Assert.notNull(criterion);

        this.criterion = criterion;
    }

    /**
     * a must not be null. When b is null the finder returns null, so every element of a is
     * returned. Duplicates in a are each kept.
     */
    public List find(Collection a, Collection b) {
        List diff = new ArrayList();
        for (Object aObject : a) {
            Criterion adapter = new BinaryCriterionAdapter(aObject, criterion);
            ObjectFinder finder = new ObjectFinder(adapter);
            if (finder.find(b) == null) {
                diff.add(aObject);
            }
        }
        return diff;
    }

    public List find(Object[] a, Object[] b) {
        List diff = new ArrayList();
        for (int i = 0; i < a.length; i++) {
            Object aObject = a[i];
            Criterion adapter = new BinaryCriterionAdapter(aObject, criterion);
            ObjectFinder finder = new ObjectFinder(adapter);
            if (finder.find(b) == null) {
                diff.add(aObject);
            }
        }
        return diff;
    }

}
