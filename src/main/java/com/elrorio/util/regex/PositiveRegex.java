package com.elrorio.util.regex;

/**
 * An expression that matches every text: used when no pattern is given.
 */
public class PositiveRegex implements Regex {

    public boolean matches(String text) {
        // Accepts any text, null included; it never rejects.
        return true;
    }
}
