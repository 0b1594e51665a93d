package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects entries of a directory listing. Filters chain: a filter keeps the entries it accepts,
 * then hands them to the filter it wraps. This base filter accepts every entry.
 */
public class FileInfoFilter {

    private final FileInfoFilter next;

    public FileInfoFilter() {
        this(null);
    }

    /**
     * @param next the filter applied to the entries this filter keeps, or null
     */
    public FileInfoFilter(FileInfoFilter next) {
        this.next = next;
    }

    /**
     * Entries keep their input order; an empty array gives an empty array, and a null array
     * throws.
     */
    public FileInfo[] filter(FileInfo[] files) {
        List kept = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++) {
            if (accept(files[i])) {
                kept.add(files[i]);
            }
        }
        FileInfo[] result = (FileInfo[])kept.toArray(new FileInfo[kept.size()]);
        // The wrapped filter sees only what this one kept, so a chain keeps the entries that every
        // filter accepts.
        return next != null ? next.filter(result) : result;
    }

    /**
     * Subclasses override this to select entries.
     */
    protected boolean accept(FileInfo file) {
        return true;
    }
}
