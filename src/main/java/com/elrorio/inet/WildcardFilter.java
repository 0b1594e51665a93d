package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

/**
 * Keeps the entries of a listing whose names match a wildcard.
 */
public class WildcardFilter extends FileInfoFilter {

    /**
     * Never null: the constructor rejects a null wildcard before storing it.
     */
    private final Wildcard wildcard;

    public WildcardFilter(Wildcard wildcard, FileInfoFilter next) {
        // The next filter is handed to the superclass; this class never reads it itself.
        super(next);
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    /**
     * Only the entry's getName() is matched against the wildcard.
     */
    protected boolean accept(FileInfo file) {
        return wildcard.matches(file.getName());
    }
}
