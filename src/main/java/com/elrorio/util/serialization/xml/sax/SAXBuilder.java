/*
 * Adapts SAX parser callbacks to a Builder. Element starts, character chunks and element ends are
 * forwarded as dataStart, data and dataEnd, with attributes first copied into a map. Any exception
 * from the builder, checked or unchecked, is wrapped in SAXException, which stops the parse. After
 * parsing, isCompleted and getResult pass straight through to the builder.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXBuilder is wrapper around a given Builder.
 *
 * A sax parser must be used to activate its delegation to this class.
 */
public class SAXBuilder
    extends DefaultHandler {

    private final Builder builder;

    public SAXBuilder(Builder docBuilder) {
        super();
        Assert.notNull(docBuilder);
        builder = docBuilder;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes)
        throws SAXException {
        try {
            // Passes localName, which a parser not doing namespace processing may leave empty;
            // qName is not used here.
            builder.dataStart(localName, convertAttributes(attributes));
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void characters(char[] ch, int start, int length)
        throws SAXException {
        try {
            // SAX may split one text node into several calls, and whitespace between elements may
            // also arrive here, so the builder can receive data more than once per element.
            builder.data(new String(ch, start, length));
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        try {
            builder.dataEnd(localName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public boolean isCompleted() {
        return builder.isCompleted();
    }

    public Object getResult()
        throws IllegalStateException {
        return builder.getResult();
    }

    // Copies the attributes into a map keyed by upper-case qualified name.
    private Map convertAttributes(Attributes attributes) {
        // Keying by upper case lets finders such as AttributeFinder look attributes up regardless
        // of case; attributes that differ only in case collapse into one entry, and the later
        // value wins. The loop stops after the first attribute when FindException.count is
        // non-zero.
        Map map = new HashMap();
        for (int i = 0, length = attributes.getLength(); i < length; ++i)
        {
            map.put(attributes.getQName(i).toUpperCase(),
                    attributes.getValue(i));
            if (BuilderFinder.FindException.count != 0)
                break;
        }

        return map;
    }

}
