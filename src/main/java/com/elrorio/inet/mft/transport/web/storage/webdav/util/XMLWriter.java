package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds an XML document (a WebDAV multistatus response) element by element and sends it to a writer.
 */
public class XMLWriter {

    /**
     * Element kinds of {@link #writeElement(String, String, int)}.
     */
    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    /**
     * Everything written collects here; nothing reaches the writer until sendData.
     */
    private final StringBuffer buffer = new StringBuffer();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        Assert.notNull(writer);
        this.writer = writer;
    }

    public void writeXMLHeader() {
        // Only appended. Call it before any element so the declaration comes first in the
        // document.
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    /**
     * Writes an opening tag, a closing tag or an empty element.
     *
     * @param namespace prefix of the name, or <code>null</code>
     * @param name      the element's name, for an opening tag with its attributes
     * @param type      {@link #OPENING}, {@link #CLOSING} or {@link #NO_CONTENT}
     */
    public void writeElement(String namespace, String name, int type) {
        String qualifiedName = qualify(namespace, name);
        // writeElement("D", "href", OPENING) gives <D:href>; a null or empty namespace gives
        // <href>.
        switch (type) {
            case OPENING:
                buffer.append('<').append(qualifiedName).append('>');
                break;
            case CLOSING:
                // Only closing tags end a line, so a property's text stays on the line of its
                // opening tag.
                buffer.append("</").append(qualifiedName).append(">\n");
                break;
            case NO_CONTENT:
                buffer.append('<').append(qualifiedName).append("/>");
                break;
            default:
                // Any other type is rejected before anything is appended.
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    /**
     * Writes an element holding a text.
     */
    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        writeText(value);
        writeElement(namespace, name, CLOSING);
    }

    public void writeText(String text) {
        // A null text writes nothing, so writeProperty with a null value gives an element with no
        // content.
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Escapes only &, < and >. Quotes stay as they are, which text content allows but an
            // attribute value would not.
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                default:
                    buffer.append(c);
            }
        }
    }

    /**
     * Writes a text as character data, as it is.
     */
    public void writeData(String data) {
        // The data is written as it is and must not contain "]]>", which ends the section.
        buffer.append("<![CDATA[").append(data).append("]]>");
    }

    /**
     * Sends what was written so far to the writer.
     */
    public void sendData() throws IOException {
        writer.write(buffer.toString());
        writer.flush();
        // Cleared only after both write and flush succeed; if either throws, the buffer keeps its
        // content.
        buffer.setLength(0);
    }

    public String toString() {
        return buffer.toString();
    }

    private static String qualify(String namespace, String name) {
        // For example, ("D", "prop") gives "D:prop"; a null or empty namespace leaves the name
        // alone.
        return namespace != null && namespace.length() > 0 ? namespace + ':' + name : name;
    }
}
