/*
 * Searches an iterator, collection, list or array for elements that one Criterion accepts. The
 * find variants stop at the first accepted element and return it, or return null when none is
 * accepted or the input is null. The findAll variants return a new list of every accepted element
 * in encounter order, and return an empty list rather than null for null input. The overload is
 * chosen by the argument's static type, so a List declared as Collection goes through the iterator
 * path, while one declared as List is read with indexed get calls.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ObjectFinder {

    private final Criterion criterion;

    public ObjectFinder(Criterion criterion) {
        Assert.notNull(criterion);

        this.criterion = criterion;
    }

    /**
     * Consumes the iterator up to and including the match, so a caller that keeps using it resumes
     * after that element.
     */
    public Object find(Iterator iterator) {
        if (iterator == null) {
            return null;
        }

        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (criterion.accepts(object)) {
                return object;
            }
        }
        return null;
    }

    public Object find(Collection collection) {
        return collection != null
                ? find(collection.iterator())
                : null;
    }

    /**
     * The size is read once before the loop, so the list must not shrink during the scan or get
     * will throw.
     */
    public Object find(List list) {
        if (list == null) {
              return null;
        }

        int i = 0;
        int len = list.size();
        while (i < len) {
            Object object = list.get(i);
            if (criterion.accepts(object)) {
                return object;
            }

            i++;
        }
        return null;
    }

    public Object find(Object[] array) {
        if (array == null) {
            return null;
        }

        int i = 0;
        int len = array.length;
        while (i < len) {
            Object object = array[i];
            if (criterion.accepts(object)) {
                return object;
            }

            i++;
        }
        return null;
    }

    public List findAll(Iterator iterator) {
        List objects = new ArrayList();
        if (iterator == null) {
            return objects;
        }

        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (criterion.accepts(object)) {
                objects.add(object);
            }
        }

        return objects;
    }

    /**
     * A null collection gives a new empty list, as the other findAll variants do.
     */
    public List findAll(Collection collection) {
        return collection != null
                ? findAll(collection.iterator())
                : new ArrayList();
    }

    /**
     * Uses the same indexed scan as find(List), but collects every accepted element instead of
     * stopping at the first.
     */
    public List findAll(List list) {
        List objects = new ArrayList();
        if (list == null) {
            return objects;
        }

        int i = 0;
        int len = list.size();
        while (i < len) {
            Object object = list.get(i);
            if (criterion.accepts(object)) {
                objects.add(object);
            }

            i++;
        }

        return objects;
    }

    public List findAll(Object[] array) {
        List objects = new ArrayList();
        if (array == null) {
            return objects;
        }

        int i = 0;
        int len = array.length;
        while (i < len) {
            Object object = array[i];
            if (criterion.accepts(object)) {
                objects.add(object);
            }
            i++;
        }

        return objects;
    }

}
