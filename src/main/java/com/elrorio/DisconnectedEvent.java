/*
 * An event that carries a name and hands itself to a visitor through onSorted. toString puts a
 * prefix in front of the name. The prefix is built once when the class loads: decodeChars runs on
 * the input, then decodeString XORs the characters in place and interns the result.
 */
package com.elrorio;

public class DisconnectedEvent
extends AbstractEvent {
    private String name;
    /**
     * The string is built once when the class loads and is shared by every instance. decodeChars
     * always runs before decodeString.
     */
    private static final String encodedPrefix = DisconnectedEvent.decodeString(DisconnectedEvent.decodeChars(""));

    public DisconnectedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void onSorted(EventVisitor visitor) {
        // A null visitor is ignored, so callers need not check for null before they dispatch.
        if (visitor == null) return;
        visitor.onEvent(this);
    }

    public String toString() {
        return encodedPrefix + this.name;
    }

    // Single-character inputs get an extra XOR before the main decoding pass.
    private static char[] decodeChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length != 1) return charArray;
        charArray[0] = (char)(charArray[0] ^ 32);
        return charArray;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so that
            // character is XORed with 16.
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // intern returns the JVM's canonical copy, so equal results share one String instance.
        return new String(chars).intern();
    }
}
