/*
 * Holds a message body as a byte array and can present it as text. StringTools converts in both
 * directions with strings[0] as the second argument, so text round-trips only while encode and
 * decode use that same entry. The String constructor encodes the text and delegates to the byte
 * constructor, so both paths go through the null check. getParametersString combines two table
 * entries with the inherited id and the decoded text. accept passes the command to a handler cast
 * to DataVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class DataCommand3 extends Message3 {
    private final byte[] data;

    public DataCommand3(Session sessionContext, byte[] data) {
        super(sessionContext);

        // Null is rejected before the array is stored. The array is kept as passed, and getData
        // returns that same array, so changes made by a caller are seen by this command.
        Assert.notNull(data);
        this.data = data;
    }

    public DataCommand3(Session sessionContext, String text) {
        this(sessionContext, StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // The bytes are decoded again on every call; no text is cached.
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The order is strings[3], the inherited id, strings[2] and then the text, which is
        // decoded afresh each time.
        return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(getText()).toString();
    }

    protected void accept(EventHandler handler) {
        ((DataVisitor) handler).visit(this);
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 77;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // XORs each character with a constant picked by its index modulo 5, in the same way as the
        // matching method in the other command classes but with this class's own five constants.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 18;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 104;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 69;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 5;
                    break;
                }
                default: {
                    keyChars[i] ^= 77;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
