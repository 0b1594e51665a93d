package com.elrorio.inet.chunked;

/**
 * A name and value sent as a form field of a request; an encoded entry is
 * sent as it is, others are URL-encoded first.
 */
public class FormEntry {
    private String name;
    private String value;
    private boolean encoded;

    /**
     * Defaults to not encoded, so the value is URL-encoded before it is sent.
     */
    public FormEntry(String name, String value) {
        this(name, value, false);
    }

    /**
     * Pass true only for a value that is already URL-encoded, since it is then sent as it is.
     * Nulls are not checked here.
     */
    public FormEntry(String name, String value, boolean encoded) {
        this.name = name;
        this.value = value;
        this.encoded = encoded;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncoded() {
        return encoded;
    }
}
