package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A mail address as written in a header: an address, with an optional display name before it in
 * the form <code>Name &lt;user@host&gt;</code>.
 */
public class EmailAddress {

    private final String name;
    private final String address;

    public EmailAddress(String text) {
        Assert.notNull(text);
        String value = text.trim();
        // The last brackets are used, so a display name that itself contains '<' keeps everything
        // up to the final one.
        int open = value.lastIndexOf('<');
        int close = value.lastIndexOf('>');
        // Without a '>' after the '<', the whole trimmed text becomes the address, so "Ann <a@b"
        // is not split.
        if (open >= 0 && close > open) {
            name = value.substring(0, open).trim();
            address = value.substring(open + 1, close).trim();
        } else {
            name = "";
            address = value;
        }
    }

    /**
     * Returns the display name, empty if there is none.
     */
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Tells whether the address has the form <code>local@domain</code>, with a dot in the domain and
     * no spaces.
     */
    public boolean isValid() {
        int at = address.indexOf('@');
        return at > 0 && at == address.lastIndexOf('@') && at < address.length() - 1
                && address.indexOf('.', at) > at + 1 && !address.endsWith(".")
                && address.indexOf(' ') < 0;
    }

    public String toString() {
        return name.length() > 0 ? name + " <" + address + ">" : address;
    }
}
