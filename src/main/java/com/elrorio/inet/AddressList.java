package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The addresses of a header such as <code>To</code>: separated by commas, where commas inside quotes
 * or angle brackets do not separate.
 */
public class AddressList {

    private final Vector addresses = new Vector();

    /**
     * For example, the text "Doe, J" <j@x>, k@y gives two addresses. Commas inside quotes or angle
     * brackets don't split.
     */
    public AddressList(String text) {
        Assert.notNull(text);
        StringBuffer current = new StringBuffer();
        boolean quoted = false;
        int angle = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '<' && !quoted) {
                angle++;
            } else if (c == '>' && !quoted && angle > 0) {
                // A stray '>' stays in the text and does not drive the count negative.
                angle--;
            } else if (c == ',' && !quoted && angle == 0) {
                add(current.toString());
                current.setLength(0);
                continue;
            }
            // Quotes and brackets stay part of the address text.
            current.append(c);
        }
        add(current.toString());
    }

    private void add(String text) {
        // Blank pieces, such as those from a trailing comma or empty text, make no address.
        if (text.trim().length() > 0) {
            addresses.add(new EmailValidator(text));
        }
    }

    /**
     * Returns the addresses, as {@link EmailValidator} objects.
     */
    public Enumeration getAddresses() {
        return addresses.elements();
    }
}
