/*
 * A session event with no fields of its own. Its name and its parameter label come from a static
 * string table, and the parameter text is that label followed by the event id. Handlers must be
 * StatusEventHandler4 instances and receive it through handleStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SimpleEvent extends Message3 {
    private static final String[] strings;

    public SimpleEvent(Session source) {
        super(source);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        String prefix = strings[0];
        buffer.append(prefix);
        // id is inherited and is the only value this event reports.
        buffer.append(id);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        StatusEventHandler4 statusEvent4 = (StatusEventHandler4) handler;
        // Any handler that is not a StatusEventHandler4 makes this cast throw ClassCastException.
        statusEvent4.handleStatus(this);

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] toXorChars(String s) {
        char[] encodedChars = s.toCharArray();
        if (encodedChars.length == 1) {
            // 0x45 is the position-4 key. For a one-character string, 0x69 follows, so the net XOR
            // is 0x45 ^ 0x69 = 0x2c.
            encodedChars[0] = (char) (encodedChars[0] ^ 0x45);
        }

        return encodedChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] enc) {
        int index = 0;
        for (int length = enc.length; length > index; index++) {
            char c = enc[index];
            // The key cycle is 0x69, 0x17, 0x12, 0x72, 0x45 for positions 0 to 4. For example,
            // index 4 uses 0x45.
            switch (index % 5) {
                case 1: {

                    c ^= 0x17;
                    break;
                }
                case 2: {

                    c ^= 0x12;
                    break;
                }
                case 3: {

                    c ^= 0x72;
                    break;
                }
                case 4: {

                    c ^= 0x45;
                    break;
                }
                default: {

                    c ^= 0x69;
                    break;
                }
            }

            enc[index] = c;
        }

        return new String(enc).intern();

    }


    static {

        // Entry 0 is the parameter label and entry 1 is the name.
        strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    }

}
