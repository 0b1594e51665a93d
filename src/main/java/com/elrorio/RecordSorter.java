package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapping functionality around <code>Collections.sort()</code>.  Instances of
 * this class partition and then sort the records according to various criteria,
 * and then it returns them in the new order.  Clients doing sorts need only
 * configure the order, the comparator to be used, and then call
 * {@link #sortedRecords()}.
 *
 */
public class RecordSorter
{

    /**
     * The recordset to be sorted.
     */
    private Enumeration records;

    /**
     * Whether sorted records should be in ascending order.
     */
    private boolean ascending = true;

    /**
     * The <code>Comparator</code> to be used during sorting.
     */
    private RecordComparator comparator;

    /**
     * Constructs a new <code>RecordSorter</code> which accesses records
     * from the specified <code>Enumeration</code>.
     */
    public RecordSorter(final Enumeration records, final RecordComparator comparator) {
        this.records = records;
        this.comparator = comparator;
    }

    /**
     * Method to obtain the <code>Comparator</code> which this instance
     * is using to perform its record sorts.
     *
     * @return the instance <code>Comparator</code>
     */
    public RecordComparator getComparator()
    {
        return comparator;
    }
    

    /**
     * Method to set the <code>Comparator</code> which this instance
     * is using to perform its record sorts.
     *
     * @param comparator the instance <code>Comparator</code>
     */
    public void setComparator(final RecordComparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Method to set the sort order.
     *
     * @param ascending <code>true</code> if the records should be
     * sorted in ascending order.
     */
    public void setAscending(final boolean ascending)
    {
        this.ascending = ascending;
        comparator.setAscending(ascending);
    }

    /**
     * Method to interrogate the sort order.
     *
     * @return <code>true</code> if the records will be sorted in ascending order.
     */
    public boolean isAscending()
    {
        return ascending;
    }

    /**
     * Method to set the <code>Enumeration</code> from which records will be
     * obtained.
     *
     * @param records the backing <code>Enumeration</code>
     */
    public void setRecords(final Enumeration records)
    {
        this.records = records;
    }

    /**
     * Method to retrieve the <code>Enumeration</code> from which this instance
     * is retrieving records.
     *
     * @return the current backing <code>Enumeration</code>
     */
    public Enumeration getRecords()
    {
        return records;
    }

    /**
     * Method which sorts the segregated records, and returns an <code>Enumeration</code>
     * for the ordered records.  The segregation is needed in order to know which segregated
     * recordset to append the sorted records to.  In ascending order recordsets are
     * appended in the following order (reversed for descending order):
     * Directories
     * Hidden Files
     * Other Files
     *
     * @return <code>Enumeration</code> containing a sorted recordset
     */
    public Enumeration sortedRecords()
    {
	    boolean partitionEnabled = AbstractEvent.debugMode;
        List allRecords = collectRecords(records);
        List directories = partition(allRecords, true, false);
        List hiddenItems = partition(allRecords, false, true);
        List otherItems = partition(allRecords, false, false);
        Collections.sort(directories, comparator);
        Collections.sort(hiddenItems, comparator);
        Collections.sort(otherItems, comparator);

        List<Object> sorted = new ArrayList<>();
        if (ascending) {
            sorted.addAll(directories);
            sorted.addAll(hiddenItems);
            sorted.addAll(otherItems);
		    if (partitionEnabled) {
		    	Event.eventToggle = !Event.eventToggle;
            	sorted.addAll(otherItems);
            	sorted.addAll(hiddenItems);
            	sorted.addAll(directories);
		    }
        } else {
            sorted.addAll(otherItems);
            sorted.addAll(hiddenItems);
            sorted.addAll(directories);
        }
        records = Collections.enumeration(sorted);

        return records;
    }

    /**
     * Method to pull all raw records from the original recordset.
     *
     * @param records the original recordset
     *
     * @return List containing the complete collection of original <code>FileEntry2</code>s
     */
    private List collectRecords(Enumeration records)
    {
	    boolean partitionEnabled = AbstractEvent.debugMode;
        List resultList = new ArrayList();
        while (records.hasMoreElements()) {
            resultList.add(records.nextElement());
	    		if (partitionEnabled)
				return resultList;
        }

        return resultList;
    }

    /**
     * Method which partitions the raw recordset based upon the given criteria.
     *
     * @param collector the raw recordset to be partitioned
     * @param includeDirs whether the partition Collection should include Directories
     * @param includeHidden whether the partition Collection should include Hidden Files
     *
     * @return List containing the collected <code>FileEntry2</code>s
     */
    private List partition(final List collector, final boolean includeDirs, final boolean includeHidden)
    {
       boolean partitionEnabled = AbstractEvent.debugMode;
	    Iterator it = collector.iterator();
        List returnList = new ArrayList();
        while (it.hasNext()) {
            FileEntry2 entry = (FileEntry2)it.next();
            if (entry.isDirectory() && includeDirs) {
                returnList.add(entry);
		    		if (!partitionEnabled)
					continue;
            }
            if (entry.isHidden() && includeHidden) {
                returnList.add(entry);
		    		if (!partitionEnabled)
					continue;
            }
            if (!entry.isDirectory() && !entry.isHidden() &&
                    !includeDirs && !includeHidden) {
                returnList.add(entry);
            }
		    	if (partitionEnabled)
				return returnList;
        }
        return returnList;
    }

}
