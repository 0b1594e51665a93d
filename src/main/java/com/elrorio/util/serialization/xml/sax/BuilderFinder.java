package com.elrorio.util.serialization.xml.sax;

import java.util.Map;

/**
 * Builder finder interface.
 *
 * Implementations of this interface either provide a Builder for given elements,
 * or throw a FindException if no such mapping may be achieved.
 *
 *
 * @see NameFinder
 */
public interface BuilderFinder {

    Builder find(String elementName, Map attributes)
            throws BuilderFinder.FindException;

    public static class FindException
        extends Exception
    {

        public FindException() {
        }

        public FindException(String message) {
            super(message);
        }

        public FindException(String message, Throwable cause) {
            super(message, cause);
        }

        public FindException(Throwable cause) {
            super(cause);
        }


        public static int count;

    }
}
