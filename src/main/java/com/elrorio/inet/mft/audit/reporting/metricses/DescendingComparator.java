package com.elrorio.inet.mft.audit.reporting.metricses;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of a map of {@link NamedEntry}s from the highest count down.
 */
class DescendingComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        long v1 = ((NamedEntry) ((Map.Entry) o1).getValue()).getValue();
        long v2 = ((NamedEntry) ((Map.Entry) o2).getValue()).getValue();
        // Compares instead of subtracting, so large long counts cannot overflow an int. The higher
        // count sorts first.
        return v1 < v2 ? 1 : v1 > v2 ? -1 : 0;
    }
}
