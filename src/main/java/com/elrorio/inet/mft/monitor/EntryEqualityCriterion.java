package com.elrorio.inet.mft.monitor;

import com.elrorio.util.collections.BinaryCriterion;

/**
 * Matches two {@link FileEntry}s of the same path, whatever their size and time.
 */
final class EntryEqualityCriterion implements BinaryCriterion {

    /**
     * Both arguments must be FileEntrys, and the first one's path must not be null.
     */
    public boolean accepts(Object o1, Object o2) {
        return ((FileEntry) o1).getPath().equals(((FileEntry) o2).getPath());
    }
}
