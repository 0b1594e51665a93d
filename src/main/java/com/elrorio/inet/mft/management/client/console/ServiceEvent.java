/*
 * Carries a validated string value and dispatches to a ServiceHandler. Its name and the prefix of
 * its parameter string are constants decoded at class initialization. Each character of a copied
 * literal is XOR-ed with a key chosen by its index mod 5, and the result is interned.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ServiceEvent extends HandledEvent {

    private final String value;
    
    /**
     * Index 0 is the event name and index 1 the prefix for the parameter string.
     */
    private static final String[] strings = new String[] {
	decodeString(decodeChars("")),
	decodeString(decodeChars(""))
    };

    public ServiceEvent(Session session, String value) {
        super(session);
        // The value is checked at construction, so an instance never holds one that
        // Assert.isValidString rejected.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The prefix and the value are joined with no separator.
        return strings[1] + value;
    }
    /**
     * The handler must be a ServiceHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceHandler) handler).handleRunningStatus(this);
    }

    //CHECKSTYLE:OFF
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            // Index 7 gives 7 % 5 = 2 and so uses the third key.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] ^= key;
        }
        
        // The interned result is the canonical pooled instance for that text.
        return new String(chars).intern();
    }
    
    // Prepares an obfuscated string constant; a single character gets an extra XOR.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // This is the same value as the default key, so a one-character literal is XOR-ed
            // twice.
            chars[0] ^=51;
        }
        return chars;
    }
    //CHECKSTYLE:ON
}
