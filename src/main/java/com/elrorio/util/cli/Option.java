package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * An option of a command line. Options sort by their position.
 *
 * @see CommandLine
 */
public interface Option extends Comparable {

    /**
     * For a MutuallyExclusiveOption, this is all its flags joined by '|'.
     */
    String getName();

    /**
     * If true, parse throws IllegalArgumentException when the option is absent.
     */
    boolean isRequired();

    /**
     * The index of the argument the option must stand at, or Integer.MAX_VALUE if it may
     * stand anywhere.
     */
    int getPosition();

    /**
     * Looks for the option among the arguments and marks the arguments it consumes as parsed.
     *
     * @return the option's value, or null if the option is absent
     * @throws IllegalArgumentException if a required option is absent
     */
    String parse(ListIterator iterator);
}
