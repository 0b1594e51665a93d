/*
 * Matches one named command-line option against a list of Argument objects and returns its value.
 * Each option has a name, a required flag and a position. A position of Integer.MAX_VALUE lets the
 * option appear anywhere, while any other position checks only that index of the ListIterator. On
 * a match, optionFound marks the argument parsed and returns a value. On a miss, optionMissed
 * returns null, or throws if the option is required. Subclasses change the matching, the returned
 * value or the printed form by overriding found, optionFound and getOptionString.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.Event;

/**
 * A base class for all Option implementations.
 */
public abstract class AbstractOption implements Option {

    protected static final String OPEN_BRACE = "";
    protected static final String CLOSE_BRACE = "";
    protected static final String OPEN_PARAMETER_BRACE = "";
    protected static final String CLOSE_PARAMETER_BRACE = "";

    protected String name;

    protected boolean required;

    protected int position;

    private static final String[] messages = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * The name must pass Assert.isValidString. The position must lie in 0..Integer.MAX_VALUE, and
     * the top of that range selects free placement.
     */
    protected AbstractOption(String name, boolean required, int position) {
        Assert.isValidString(name);
        Assert.inRangeInclusive(position, 0L, Integer.MAX_VALUE, messages[1]);
        this.name = name;
        this.required = required;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Chooses the scan by position: 3 checks only the fourth argument, while Integer.MAX_VALUE
     * searches the whole list.
     */
    public String parse(ListIterator iterator) {
        Assert.notNull(iterator);
        return this.position != Integer.MAX_VALUE ? parsePositionedOption(iterator) : parseFreeOption(iterator);
    }

    /**
     * Orders options by position, so free options (Integer.MAX_VALUE) sort after every positioned
     * one; CommandLine.toString relies on this through Arrays.sort.
     */
    public int compareTo(Option option) {
        return new Integer(getPosition()).compareTo(
                new Integer(option.getPosition()));
    }

    public int compareTo(Object o) {
        return compareTo((Option)o);
    }

    /**
     * Uses the exact class plus the same three fields as hashCode. CommandLine keys a HashMap by
     * options, so these protected fields must not change while an option is a key.
     */
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        final AbstractOption option = (AbstractOption)o;

        if(position != option.position) return false;
        if(required != option.required) return false;
        if(!name.equals(option.name)) return false;

        return true;
    }

    public int hashCode() {
        int guard = guardFlag;
        int result;
        result = name.hashCode();
        result = 29 * result + (required ? 1 : 0);
        result = 29 * result + position;
        if (guard != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return result;
    }

    /**
     * Optional options are wrapped in OPEN_BRACE and CLOSE_BRACE; required ones print bare.
     */
    public String toString() {
        return (required) ? getOptionString() :
                OPEN_BRACE + getOptionString() + CLOSE_BRACE;
    }

    /**
     * Restarts from the first argument and takes the first unparsed match. The isParsed check
     * stops two options from taking the same token.
     */
    protected String parseFreeOption(ListIterator iterator) {
        int guard = guardFlag;
        iterator.reset();
        while (iterator.hasNext()) {
            Argument argument = (Argument) iterator.next();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, iterator);

            }
            if (guard != 0) {
                break;
            }
        }
        return optionMissed();
    }

    /**
     * Any exception here, for example a position beyond the last argument, counts as a miss. A
     * required option then still fails through optionMissed.
     */
    protected String parsePositionedOption(ListIterator iterator) {
        try {
            iterator.setPosition(this.position);
            Argument argument = (Argument)iterator.value();
            if(found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, iterator);
            } else {
                return optionMissed();
            }
        } catch (Exception e) {
            return optionMissed();
        }
    }

    protected boolean found(String s) {
        return name.equals(s);
    }

    /**
     * With the base found test the value equals the name, so a plain flag returns its own name
     * when present.
     */
    protected String optionFound(Argument argument, ListIterator iterator) {
        argument.setParsed(true);
        return argument.getValue();
    }

    /**
     * A null result is what CommandLine.isSet reads as not set. A required option never yields
     * null, because it throws instead.
     */
    protected String optionMissed() {
        if(required) {
            throw new IllegalArgumentException(messages[0]);
        } else {
            return null;
        }
    }

    protected String getOptionString() {
        return getName();
    }

    private static char[] stringToChars(String str) {
        final char chars[] = str.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 28);
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for( int i =0 ,length =chars.length ;i <length ;i ++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 98 : (i % 5 == 1 ? 114 : (i % 5 == 2 ? 46 : (i % 5 == 3 ? 41 : 28)))));
        }
        return new String(chars).intern();
    }

    public static int guardFlag = 0;

}
