/*
 * Keeps, in their original order, the elements of the first collection or array that have at least
 * one match in the second, where the stored BinaryCriterion decides what a match is. Each element
 * of the first input is paired with the criterion through a BinaryCriterionAdapter, and an
 * ObjectFinder then scans the second input for it.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Intersection {

    private final BinaryCriterion criterion;

    public Intersection(BinaryCriterion criterion) {
        Assert.notNull(criterion);

        this.criterion = criterion;
    }

    /**
     * a must not be null. A null b makes the finder return null for every element, so the result
     * is empty. An element of a that matches several elements of b is still added only once.
     */
    public List find(Collection a, Collection b) {
        List intersection = new ArrayList();
        for (Object aObject : a) {
            Criterion adapter = new BinaryCriterionAdapter(aObject, criterion);
            ObjectFinder finder = new ObjectFinder(adapter);
            if (finder.find(b) != null) {
                intersection.add(aObject);
            }
        }
        return intersection;
    }

    public List find(Object[] a, Object[] b) {
        List intersection = new ArrayList();
        for (int i = 0; i < a.length; i++) {
            Object aObject = a[i];
            Criterion adapter = new BinaryCriterionAdapter(aObject, criterion);
            ObjectFinder finder = new ObjectFinder(adapter);
            if (finder.find(b) != null) {
                intersection.add(aObject);
            }
        }
        return intersection;
    }

}
