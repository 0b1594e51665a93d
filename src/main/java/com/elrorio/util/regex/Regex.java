package com.elrorio.util.regex;

/**
 * A compiled regular expression.
 *
 * @see RegexFactory
 */
public interface Regex {

    /**
     * Whether the whole text matches the expression.
     */
    boolean matches(String text);
}
