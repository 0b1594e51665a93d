/*
 * Message carrying a single long value. When accepted, it is reported to a handler cast to
 * UploadEventHandler through onUpload. getParametersString places two table entries around the
 * inherited id and then appends the number.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NumericCommand extends Message3 {
    private final long number;

    public NumericCommand(Session connection, long number) {
        super(connection);

        // Any long is accepted, including zero and negative values; there is no range check.
        this.number = number;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // For id 7 and number 1024, the result is strings[0], then 7, then strings[1], then 1024,
        // all in one string.
        return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(number).toString();
    }

    /**
     * The cast throws ClassCastException for any handler that is not an UploadEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((UploadEventHandler) handler).onUpload(this);
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 112;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // XORs each character with a constant chosen by its index modulo 5 and interns the result.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 48;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 72;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 46;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 29;
                    break;
                }
                default: {
                    keyChars[i] ^= 112;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
