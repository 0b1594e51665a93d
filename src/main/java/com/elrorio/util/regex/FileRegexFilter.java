/*
 * Accepts only regular files (File.isFile) whose own name matches a Regex. When no regex is given
 * it uses a PositiveRegex.
 */
package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

public class FileRegexFilter implements FileFilter {
    
    private final Regex regex;

    public FileRegexFilter(Regex regex) {
        Assert.notNull(regex);
        this.regex = regex;
    }

    public FileRegexFilter() {
        this(new PositiveRegex());
    }

    public boolean accept(File file) {
        return file.isFile() && regex.matches(file.getName());
    }

}
