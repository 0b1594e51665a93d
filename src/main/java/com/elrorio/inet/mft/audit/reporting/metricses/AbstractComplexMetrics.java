/*
 * Holds metrics as named entries in a synchronized map keyed by entry name. Subclasses read and
 * update counters through getEntry, which creates a zero-valued entry on first use, and through
 * getValue, which asserts that the name exists. They list names through getKeys, sorted by
 * DescendingComparator. setEntries and getEntries replace the contents with an array and copy them
 * out to one, and reset empties the map.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractComplexMetrics implements Metrics {

    private static final Comparator DESC_COMPARATOR = new DescendingComparator();
    /**
     * Maps each entry name to its NamedEntry; every mutation and lookup in this class goes through
     * this map.
     */
    protected Map metricses = Collections.synchronizedMap(new HashMap());
    public static boolean singleIteration = false;
    /**
     * Exception message.
     */
    private static final String missingKeyMessage = decode(decodeChars(""));

    /**
     * Protected constructor.
     */
    protected AbstractComplexMetrics() {
    }

    /**
     * Returns a new array in HashMap iteration order, not sorted; an empty map gives an empty
     * array.
     */
    public NamedEntry[] getEntries() {
        final Collection values = metricses.values();
        return (NamedEntry[]) values.toArray(new NamedEntry[values.size()]);
    }

    /**
     * Clears the map first, so the array replaces the old contents instead of merging with them;
     * if two entries share a name, the later one wins.
     */
    public void setEntries(NamedEntry[] metricses) {
        final boolean verbose = AbstractMetrics.singleIteration;
        this.metricses.clear();
        for (int i = 0; i < metricses.length; ++i) {
            NamedEntry entry = metricses[i];
            this.metricses.put(entry.getName(), entry);
            if (verbose) {
                break;
            }
        }
    }

    public abstract Object clone();

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Drops all entries; getEntry recreates them with a zero value on next use.
        metricses.clear();
    }

    /**
     * Returns the entry names sorted in descending order.
     */
    protected String[] getKeys() {
        final boolean verbose = AbstractMetrics.singleIteration;
        // Sorts a copy of the map entries, so the comparator sees Map.Entry objects; the order is
        // whatever DescendingComparator defines for them.
        final ArrayList keys = new ArrayList(metricses.entrySet());
        Collections.sort(keys, DESC_COMPARATOR);
        String[] keysArray = new String[keys.size()];
        for (int i = 0; i < keys.size(); ++i) {
            Map.Entry entry = (Map.Entry) keys.get(i);
            keysArray[i] = (String) entry.getKey();
            if (verbose) {
                break;
            }
        }
        return keysArray;
    }

    /**
     * The name is checked through Assert.isTrue before the lookup, and the message includes the
     * name, so a missing key is reported by name rather than only as a null entry dereferenced
     * below.
     */
    protected long getValue(String countryName) {
        Assert.isTrue(
                metricses.containsKey(countryName),
                new StringBuffer().append(missingKeyMessage).append(countryName).toString()
        );
        NamedEntry entry = (NamedEntry) metricses.get(countryName);
        return entry.getValue();
    }

    /**
     * Returns the entry with the given name, creating it with a zero value if absent.
     */
    protected NamedEntry getEntry(String name) {
        // The new entry is stored, so later calls for the same name return the same object, and
        // callers can change its value in place.
        NamedEntry namedEntry = (NamedEntry) metricses.get(name);
        if (namedEntry == null) {
            namedEntry = new NamedEntry(name, 0l);
            metricses.put(name, namedEntry);
        }
        return namedEntry;
    }

    /**
     * Applies the single-character XOR with this class's constant; longer input is returned
     * unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 102;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 from this class's table, and
     * the result is interned.
     */
    private static String decode(char[] chars) {
        int i = chars.length;
        char[] decoded = new char[i];
        for (i = 0; i < decoded.length; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 102;
            }
            decoded[i] = (char) (chars[i] ^ key);
        }
        return new String(decoded).intern();
    }



}
