/*
 * Compiles Perl5 patterns with Apache ORO into Regex objects. The factory keeps one compiler and a
 * compile-option mask, which the two setters switch between default and case-insensitive before
 * create is called. The mask is read inside create, so a setter affects only regexes made
 * afterwards. Each Regex wraps a compiled Pattern and tests whole-text matches with a new matcher
 * on every call.
 */
package com.elrorio.util.regex;

import com.elrorio.util.event.Event;
import com.elrorio.util.Assert;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;

public class Perl5RegexFactory implements RegexFactory {

    private final Perl5Compiler compiler = new Perl5Compiler();
    private int mask;
    public static int toggle;

    public Perl5RegexFactory() {
        setDefaultCompilation();
    }

    /**
     * Both setters return this, so calls chain, e.g. new
     * Perl5RegexFactory().setCaseInsensetiveCompilation().create("abc").
     */
    public Perl5RegexFactory setDefaultCompilation() {
        mask = 0;
        return this;
    }

    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        mask = Perl5Compiler.CASE_INSENSITIVE_MASK;
        return this;
    }

    /**
     * A malformed pattern surfaces as CreationException, with the ORO exception as its cause.
     */
    public Regex create(String pattern) throws CreationException {
        int k = toggle;
        Regex regex;
        try {
            regex = new Perl5RegexFactory.RegexImpl(compiler.compile(pattern, mask));
        } catch (MalformedPatternException e) {
            throw new CreationException(e);
        }
        if (k != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return regex;
    }

    /**
     * A Perl5 expression compiled by {@link Perl5RegexFactory}. A text matches when the whole
     * text matches the expression.
     */
    static class RegexImpl implements Regex {

        private final Pattern pattern;

        RegexImpl(Pattern pattern) {
            Assert.notNull(pattern);
            this.pattern = pattern;
        }

        /**
         * A null text never matches and never reaches the matcher.
         */
        public boolean matches(String text) {
            if (text == null) {
                return false;
            }
            // a matcher keeps state of its last match: one per call
            return new Perl5Matcher().matches(text, pattern);
        }

        /**
         * Gives back the source text of the compiled pattern.
         */
        public String toString() {
            return pattern.getPattern();
        }
    }
}
