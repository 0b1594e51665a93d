package com.elrorio.inet.filesystem;

/**
 * Chooses files of a listing.
 */
public interface FileFilter {

    /**
     * Tests a whole file; NameFilter answers this from the file's name alone.
     */
    boolean accept(Request2 file);

    boolean matchesName(String name);
}
