/*
 * A message whose payload bytes also serve as text. The String constructor encodes the text with
 * the first string constant, and getText decodes with the same constant, so text round-trips. That
 * constructor passes nextId(source) as the timestamp argument.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class PayloadEvent extends Message2 {

    private final byte[] data;
    /**
     * Index 0 is the text encoding, 1 is the event name, and 2 and 3 are the pieces placed around
     * the id in getParametersString.
     */
    private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

    public PayloadEvent(Session session, long timestamp, byte[] data) {
        super(session, timestamp);
        // data must not be null, because getText and getParametersString decode it without a
        // check.
        Assert.notNull(data);
        this.data = data;
    }

    public PayloadEvent(Session source, String text) {
        this(source, nextId(source), StringTools.encode(text, strings[0]));
    }

    /**
     * Returns the stored array itself, not a copy.
     */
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
        // Decodes data again on every call; id comes from the parent class.
        return strings[2] + id + strings[3] + getText();
    }

    /**
     * Only ClientEventHandler implementations may be passed here, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((ClientEventHandler) handler).onEvent(this);
    }

    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'n';
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\177';
                    break;
                case 1:
                    chars[i] ^= '=';
                    break;
                case 2:
                    chars[i] ^= '*';
                    break;
                case 3:
                    chars[i] ^= '4';
                    break;
                default:
                    chars[i] ^= 'n';
                    break;
            }
        }
        return new String(chars).intern();
    }

}
