package com.elrorio.util.regex;

import com.elrorio.util.Assert;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * A Perl5 expression compiled by {@link Perl5RegexFactory}. A text matches when the whole
 * text matches the expression.
 */
class Perl5RegexFactory$RegexImpl implements Regex {

    private final Pattern pattern;

    Perl5RegexFactory$RegexImpl(Pattern pattern) {
        Assert.notNull(pattern);
        this.pattern = pattern;
    }

    public boolean matches(String text) {
        if (text == null) {
            return false;
        }
        // a matcher keeps state of its last match: one per call
        return new Perl5Matcher().matches(text, pattern);
    }

    public String toString() {
        return pattern.getPattern();
    }
}
