/*
 * A filter in a StringFilter chain that replaces each match of a compiled regular expression with
 * fixed text. The base class then passes the result on to the next filter.
 */
package com.elrorio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Replaces every match of a regular expression by a literal replacement text. An empty
 * expression replaces nothing.
 */
public class RegexpFilter extends StringFilter {

    private final Pattern pattern;
    private final String replacement;

    public RegexpFilter(String regexp, String replacement) {
        this(regexp, replacement, null);
    }

    public RegexpFilter(String regexp, String replacement, StringFilter next) {
        super(next);
        Assert.notNull(regexp);
        this.pattern = Pattern.compile(regexp);
        // A null replacement deletes each match.
        this.replacement = replacement != null ? replacement : "";
    }

    protected String doApply(String s) throws ProcessException {
        // Null input and an empty expression both pass the text through unchanged.
        if (s == null || pattern.pattern().length() == 0) {
            return s;
        }
        try {
            // quoteReplacement makes '$' and '\' in the replacement literal instead of group
            // references.
            return pattern.matcher(s).replaceAll(Matcher.quoteReplacement(replacement));
        } catch (PatternSyntaxException e) {
            throw new ProcessException(this, e);
        }
    }
}
