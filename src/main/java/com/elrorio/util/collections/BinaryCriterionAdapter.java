package com.elrorio.util.collections;

import com.elrorio.util.Assert;

/**
 * Accepts the objects that match a fixed first object under a {@link BinaryCriterion}.
 */
public class BinaryCriterionAdapter implements Criterion {

    private final Object first;
    private final BinaryCriterion criterion;

    public BinaryCriterionAdapter(Object first, BinaryCriterion criterion) {
        Assert.notNull(criterion);
        // first may be null; only the criterion is required.
        this.first = first;
        this.criterion = criterion;
    }

    public boolean accepts(Object object) {
        // The fixed object always goes first, so an order-sensitive criterion keeps its order.
        return criterion.accepts(first, object);
    }
}
