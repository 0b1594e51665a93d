package com.elrorio.inet.mft.management.server;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name starts with a prefix and ends with a suffix.
 */
class PrefixSuffixFilter implements FileFilter {

    private final String prefix;
    private final String suffix;

    /**
     * Neither part may be null, or accept throws NullPointerException.
     */
    public PrefixSuffixFilter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public boolean accept(File file) {
        String name = file.getName();
        // Directories are rejected even when their name matches.
        return file.isFile() && name.startsWith(prefix) && name.endsWith(suffix);
    }
}
