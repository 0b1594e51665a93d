/*
 * Records whether the WebDAV service may be reached over HTTP and over HTTPS. With the no-argument
 * constructor both flags start as false. equals treats any two instances of this type, subclasses
 * included, as equal whatever their flags. toString returns one fixed string decoded when the
 * class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {
    private boolean httpAllowed;
    private boolean httpsAllowed;
    private static final String description = decode(unmask(""));

    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        // Both flags are passed through their setters, which store them without checks.
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public WebDavServiceDescriptor() {
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    public boolean equals(Object o) {
        // Uses instanceof, so the flags are ignored and any subclass instance also compares equal.
        // A null argument returns false.
        return o instanceof WebDavServiceDescriptor;
    }

    public String toString() {
        // Returns the same text for every instance, whatever the HTTP and HTTPS flags are.
        return description;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 49; break;
                case 1: key = 14; break;
                case 2: key = 104; break;
                case 3: key = 121; break;
                default: key = 84; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
