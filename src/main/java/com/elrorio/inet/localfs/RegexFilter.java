/*
 * File filter that accepts files whose names match a regex compiled once at construction by
 * Perl5RegexFactory.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.FileFilter;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

public class RegexFilter implements FileFilter {
    private final Regex regex;

    public RegexFilter(String pattern) {
        try {
            RegexFactory factory = new Perl5RegexFactory();
            regex = factory.create(pattern);
        } catch (Exception exception) {
            // Compile failures become a RuntimeException carrying only the message.
            throw new RuntimeException(exception.getMessage());
        }
    }

    public boolean accept(Request2 file) {
        return matchesName(file.getName());
    }

    /**
     * Synchronized, so calls on one filter run one at a time against its shared Regex.
     */
    public synchronized boolean matchesName(String name) {
        return regex.matches(name);
    }
}
