/*
 * Accepts only directories whose own name, not the full path, matches a Regex. When no regex is
 * given it uses a PositiveRegex.
 */
package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

public class DirectoryRegexFilter implements FileFilter {

    private final Regex regex;

    public DirectoryRegexFilter(Regex regex) {
        Assert.notNull(regex);
        this.regex = regex;
    }

    public DirectoryRegexFilter() {
        this(new PositiveRegex());
    }

    public boolean accept(File file) {
        return file.isDirectory() && regex.matches(file.getName());
    }

}
