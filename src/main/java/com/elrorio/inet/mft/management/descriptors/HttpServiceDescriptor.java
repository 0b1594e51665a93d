/*
 * Records two flags, whether plain HTTP and HTTPS are allowed; both are false after the
 * no-argument constructor. Equality ignores the flags, and toString returns a fixed description.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {
    private boolean httpAllowed;
    private boolean httpsAllowed;

    public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    public HttpServiceDescriptor() {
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

    public boolean equals(Object obj) {
        // Any two instances are equal whatever their flags, since only the runtime type is tested;
        // null gives false because instanceof fails on it.
        return obj instanceof HttpServiceDescriptor;
    }

    public String toString() {
        return description;
    }

    private static final String description = decodeString(toCharArrayXor(""));

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        if (charsCount == 1) {
            // Only a one-character input is XORed here first.
            chars[0] = (char)(chars[0] ^ ' ');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 85; break;
                case 1: ch2 = 17; break;
                case 2: ch2 = 5; break;
                case 3: ch2 = 46; break;
                default: ch2 = 32; break;
            }
            // Each character is replaced in place with its XOR against the key picked by index
            // modulo five.
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        // Interned, so equal results share one instance.
        return s.intern();
    }
}
