/*
 * Base for builders of an element that mixes its own text with nested child elements. dataStart,
 * data and dataEnd act as a state machine. The matching top-level element sets started, and nested
 * elements go to a sub-builder obtained from the BuilderFinder. When that sub-builder reports
 * completion, its result goes to processSubBuilderResult and the slot is cleared for the next
 * child. The early returns after each hook happen only while the shared static
 * BuilderFinder.FindException.count is zero; otherwise control falls through to the next branch.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.Map;

/**
 * An implementation of this class represents an Object which may be built from
 * an XML element with a mix of data and associated elements.
 *
 */
public abstract class CompoundBuilder
        implements Builder {

    protected final String name;

    protected final BuilderFinder finder;

    /**
     * True between this builder's own start event and the matching dataEnd; data and dataEnd
     * ignore events while it is false.
     */
    protected boolean started;

    /**
     * Non-null only while a nested element is being built, so one child is handled at a time.
     */
    protected Builder subBuilder;
    /**
     * Set in the static block via toKeyChars and unmaskString and used as the start of the message
     * for failed lookups.
     */
    private static final String errorPrefix;
    
    protected CompoundBuilder(String tagName, BuilderFinder builderFinder) {
        super();
        Assert.notNull(tagName);
        name = tagName;
        Assert.notNull(builderFinder);
        finder = builderFinder;
    }

    public String getName() {
        return name;
    }

    /**
     * Example with name "order": a start of "order" calls processDataStart, sets started and
     * returns. A later start of "item" asks the finder for a builder and forwards the event.
     * Further starts while that child is open go to the same sub-builder, because setupSubBuilder
     * keeps an existing one.
     */
    public void dataStart(String elementName, Map attributes)
            throws Builder.InvalidDataException {
        if (!started && isHighLevelEvent(elementName, attributes)) {
            processDataStart(attributes);
            started = true;
            if (BuilderFinder.FindException.count == 0)
                return;
        }
        if (started) {
            setupSubBuilder(elementName, attributes);
            subBuilder.dataStart(elementName, attributes);
        }
        return;
    }

    public void data(String data)
            throws Builder.InvalidDataException {
        if (!started)
            return;
        // Text that arrives while no child is open belongs to this element; otherwise it goes to
        // the child.
        if (subBuilder == null) {
            processData(data);
            if (BuilderFinder.FindException.count == 0)
                return;
        }
        subBuilder.data(data);
        return;
    }

    public void dataEnd(String elementName)
            throws Builder.InvalidDataException {
        if (!started)
            return;
        if (subBuilder != null) {
            subBuilder.dataEnd(elementName);
            // The child stays in place until it reports completion, so closing tags nested inside
            // it are consumed by the child.
            if (!subBuilder.isCompleted())
                return;
            processSubBuilderResult(subBuilder.getResult());
            subBuilder = null;
            if (BuilderFinder.FindException.count == 0)
                return;
        }
        // Reached when no child is open, without comparing the element name. With a non-zero count
        // it is also reached right after a child completes. Resetting started lets the builder
        // handle another occurrence of its element.
        processDataEnd();
        started = false;
        return;
    }

    /**
     * Matches the builder's own tag name ignoring case, and only while no child is open;
     * subclasses may override it to inspect attributes too.
     */
    protected boolean isHighLevelEvent(String elementName, Map attributes) {
        return elementName.equalsIgnoreCase(name) && subBuilder == null;
    }

    /**
     * Keeps any existing sub-builder; otherwise it asks the finder and wraps a FindException in
     * InvalidDataException, with errorPrefix followed by the element name as the message.
     */
    protected void setupSubBuilder(String elementName, Map attributes)
            throws Builder.InvalidDataException {
        if (subBuilder != null)
            return;
        try {
            subBuilder = finder.find(elementName, attributes);
        } catch (BuilderFinder.FindException e) {
            throw new Builder.InvalidDataException((new StringBuffer()).append(errorPrefix).append(elementName).toString(), e);
        }
    }


    protected abstract void processDataStart(Map attributes)
            throws Builder.InvalidDataException;


    protected abstract void processData(String data)
            throws Builder.InvalidDataException;

    protected abstract void processDataEnd()
            throws Builder.InvalidDataException;

    /**
     * Receives each completed child's result in document order.
     */
    protected abstract void processSubBuilderResult(Object result);
    
    static
    {
        errorPrefix = unmaskString(toKeyChars(""));
    }

            private static char[] toKeyChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] = (char) (chars[0] ^ (char) 70);
                }
                return chars;
            }
            
            private static String unmaskString(char[] arr) {
                for(int i = 0, len = arr.length; i < len; ++i) {
                    char ch = arr[i];
                    switch(i % 5) {
                        case 0: ch = (char) (ch ^ (char) 26); break;
                        case 1: ch = (char) (ch ^ (char) 35); break;
                        case 2: ch = (char) (ch ^ (char) 111); break;
                        case 3: ch = (char) (ch ^ (char) 35); break;
                        default: ch = (char) (ch ^ (char) 70);
                    }
                    arr[i] = ch;
                }
                return new String(arr).intern();
            }
}
