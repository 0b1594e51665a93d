package com.elrorio.util.serialization.xml.sax;

import java.util.Map;

/**
 * Builder interface is used in association with a SAXBuilder to build objects into
 * data from XML elements.
 *
 * As XML elements contain delimiting tags, some utilities exists to parse this
 * data. Some of these things are element name, attributes of the element, and
 * actual data contained within the element tags.
 *
 * The SAXBuilder is a wrapper around a given Builder, and invokes these methods
 * with the equivelent data. There are three phases a SAXBuilder
 * traverses while parsing an XML file. These are element start, character data,
 * and element end. Once the end of an element has been reached a SAXBuilder may
 * want to retrieve the resultant Object from the Builder, which is available
 * once the isCompleted method returns true.
 */
public interface Builder {

    void dataStart(String elementName, Map attributes)
            throws Builder.InvalidDataException;

    void data(String data)
            throws Builder.InvalidDataException;

    void dataEnd(String elementName)
            throws Builder.InvalidDataException;

    boolean isCompleted();

    Object getResult()
            throws IllegalStateException;

    public static class InvalidDataException
        extends Exception {

        public InvalidDataException() {
        }

        public InvalidDataException(String message) {
            super(message);
        }

        public InvalidDataException(String message, Throwable cause) {
            super(message, cause);
        }

        public InvalidDataException(Throwable cause) {
            super(cause);
        }
    }
}
