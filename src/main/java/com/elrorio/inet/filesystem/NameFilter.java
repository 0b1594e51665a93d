/*
 * Picks files by testing their names against a regular expression built once in the constructor.
 * accept only reads a file's name and hands it to matchesName.
 */
package com.elrorio.inet.filesystem;

import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

/**
 * Accepts the files whose names match an expression; an empty expression accepts every file.
 */
public class NameFilter implements FileFilter {

    private final Regex regex;

    public NameFilter(String pattern) {
        try {
            // A null or empty pattern skips the Perl5 factory and uses a PositiveRegex.
            regex = pattern == null || pattern.length() == 0
                    ? (Regex) new PositiveRegex()
                    : new Perl5RegexFactory().create(pattern);
        } catch (Exception exception) {
            // A bad pattern surfaces as an unchecked exception that carries only the message text.
            throw new RuntimeException(exception.getMessage());
        }
    }

    public boolean accept(Request2 file) {
        return matchesName(file.getName());
    }

    public synchronized boolean matchesName(String name) {
        return regex.matches(name);
    }
}
