/*
 * Carries text as raw bytes in the character set named by strings[0]. The text constructor encodes
 * with that name and getText decodes with the same name, so text put in comes back out unchanged.
 * Dispatch casts the handler to StatusListener2 and calls onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedDataEvent extends Message2 {

    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    private final byte[] data;

    public EncodedDataEvent(Session connection, long token, byte[] data) {
        super(connection, token);
        // Null data is rejected, and the array reference is stored as given, so getData returns
        // that same array to callers.
        Assert.notNull(data);
        this.data = data;
    }

    public EncodedDataEvent(Session connection, String text) {
        // The token is taken from nextId(connection) before the text is encoded.
        this(connection, nextId(connection), StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The parameter text is strings[3], the id, strings[2] and then the decoded text, so
        // getText runs on every call.
        return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(getText()).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StatusListener2)eventHandler).onStatus(this);
    }

    // XOR helpers for the obfuscated string literals
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {

            // A one-character input is XORed with 21, the same value as the position-4 key below.
            char key = (char) (21 ^ chars[0]);
            chars[0] = key;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The keys cycle by position modulo 5, for example position 8 (8 % 5 = 3) uses 55.
            switch (i % 5) {
                case 0: key = 103; break;
                case 1: key = 87; break;
                case 2: key = 36; break;
                case 3: key = 55; break;
                default: key = 21;
            }
            char aChar = chars[i];
            char encoded = (char)(aChar ^ key);
            chars[i] = encoded;
        }
        return new String(chars).intern();
    }

}
