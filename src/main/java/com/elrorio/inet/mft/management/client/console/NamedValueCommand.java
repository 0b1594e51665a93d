/*
 * Event carrying one required string value, routed to StatisticsHandler.handleStatistics.
 * ConsoleEventHandler2 passes that value as the argument of the statistics query. The name is a
 * fixed constant, and the parameters string is strings[0] followed directly by the value.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueCommand extends HandledEvent {

    private final String value;

    public NamedValueCommand(Session session, String value) {
        super(session);
        // The value is checked by Assert.isValidString before it is stored. Being final, it never
        // changes afterward.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return new StringBuffer().
                append(strings[0]).
                append(value).
                toString();
    }

    /**
     * Any handler this event is dispatched to must implement StatisticsHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsHandler) handler).handleStatistics(this);
    }

    /**
     * Index 0 is the prefix used by getParametersString, and index 1 is the name returned by
     * getName.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Only a one-character array gets this extra XOR with 112. With the index-0 key 6 after it,
     * the net key is 112 ^ 6 = 118.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    // Decodes a string constant stored in XOR-scrambled form.
    private static String decodeString(char[] chars) {
        // Works in place, with keys chosen by index modulo 5: 6, 102, 115, 49 and 112.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 6;
                    break;
                }
                case 1: {
                    key = 102;
                    break;
                }
                case 2: {
                    key = 115;
                    break;
                }
                case 3: {
                    key = 49;
                    break;
                }
                default: {
                    key = 112;
                    break;
                }
            }
            chars[i] = (char) (aChar ^ key);
        }
        return new String(chars).intern();
    }
}
