/*
 * Checks that RecordSorter, given a DateComparator, orders file entries by modified date and puts
 * the entry whose date is null ahead of the dated ones. The helper builds each entry from a name
 * and a date; the sorted enumeration is read back one element at a time.
 */
package com.elrorio;

import static org.junit.Assert.assertSame;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class DateComparatorTest {

    @Test
    public void sortsAnEntryWithoutAModifiedDateAmongDatedOnes() {
        FileEntry2 undated = entry("undated", null);
        FileEntry2 older = entry("older", new Date(1000L));
        FileEntry2 newer = entry("newer", new Date(2000L));
        Vector records = new Vector();
        // Added as newer, undated, older, so every position differs from the expected order of
        // undated, older, newer.
        records.add(newer);
        records.add(undated);
        records.add(older);

        Enumeration sorted = new RecordSorter(records.elements(), new DateComparator()).sortedRecords();

        assertSame(undated, sorted.nextElement());
        assertSame(older, sorted.nextElement());
        assertSame(newer, sorted.nextElement());
    }

    private static FileEntry2 entry(String name, Date modified) {
        FileEntry2 entry = new FileEntry2();
        entry.setName(name);
        entry.setModified(modified);
        return entry;
    }
}
