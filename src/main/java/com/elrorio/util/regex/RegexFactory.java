/*
 * Turns a pattern string into a Regex, or fails with CreationException.
 */
package com.elrorio.util.regex;

/**
 * Compiles regular expressions.
 */
public interface RegexFactory {

    Regex create(String pattern) throws CreationException;
}
