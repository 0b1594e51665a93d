package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Algorithms of one kind under their names, in the order of preference that they are offered in.
 * An algorithm added later comes after those before it; {@link #setOrder(String[])} sets the order.
 */
public class OptionRegistry {

    private final Map entries = new HashMap();
    private final List order = new ArrayList();

    public synchronized void put(String name, Object value) {
        Assert.notNull(name);
        Assert.notNull(value);
        // Putting a new value under a name already present keeps that name's place in the order.
        if (entries.put(name, value) == null) {
            order.add(name);
        }
    }

    public synchronized Object get(String name) {
        return entries.get(name);
    }

    public synchronized void remove(String name) {
        // The name leaves the order only if it was registered.
        if (entries.remove(name) != null) {
            order.remove(name);
        }
    }

    /**
     * Returns the names in the order of preference.
     */
    public synchronized String[] keys() {
        // Returns a new array, so callers cannot change the order through it.
        return (String[]) order.toArray(new String[order.size()]);
    }

    /**
     * Puts the given names first, in the given order; names not given keep their order after them
     * and given names that are not registered are left out.
     */
    public synchronized void setOrder(String[] names) {
        List ordered = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            // Names given twice, and names not registered, are skipped.
            if (entries.containsKey(names[i]) && !ordered.contains(names[i])) {
                ordered.add(names[i]);
            }
        }
        // The remaining registered names follow in their earlier relative order.
        for (int i = 0; i < order.size(); i++) {
            if (!ordered.contains(order.get(i))) {
                ordered.add(order.get(i));
            }
        }
        order.clear();
        order.addAll(ordered);
    }
}
