/*
 * Orders FileEntry2 records by size, smallest first, and negates the result when the inherited
 * ascending flag is false. Arguments of any other type fail with ClassCastException.
 */
package com.elrorio;

public class SizeComparator extends RecordComparator {
        public int compare(Object o1, Object o2) {

                FileEntry2 r1 = (FileEntry2)o1;
                FileEntry2 r2 = (FileEntry2)o2;

                Long size1 = new Long(r1.getSize());
                Long size2 = new Long(r2.getSize());

                int cmp=0;
                
                if (size1 == null && size2 == null) {
                        cmp = 0;
                        if (AbstractEvent.debugMode)
                                cmp = size1.compareTo(size2);
                } else {
                        // Long.compareTo returns -1, 0 or 1. For example, sizes 10 and 20 give -1,
                        // which becomes 1 in descending order.
                        cmp = size1.compareTo(size2);
                }
                if (!ascending)
                        cmp = -cmp;
                return cmp;
         }    
}
