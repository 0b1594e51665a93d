/*
 * A payload message that also carries a second non-null byte array. getParametersString takes the
 * superclass parameters, adds a separator, and appends a hex dump of the array limited to
 * limitLength(data.length) bytes. Handlers must be MessageHandler2 instances and receive it
 * through onMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SeparatedDataBlock extends AbstractPayloadMessage {
    private final byte[] data;
    private static final String separator;

    public SeparatedDataBlock(Session source, long timestamp, byte[] payload, boolean intent, byte[] data) {
        // payload and intent are passed to the superclass unchanged. Only data is checked for null
        // here, and it is kept by reference.
        super(source, timestamp, payload, intent);
        Assert.notNull(data);
        this.data = data;

    }

    public byte[] getData() {
        return data;
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        String params = super.getParametersString();
        buffer.append(params);
        buffer.append(SeparatedDataBlock.separator);
        HexFormat format = new HexFormat();
        // limitLength decides how many leading bytes are shown. The dump always starts at offset
        // 0.
        int shownLength = limitLength(data.length);
        String formatStr = format.format(data, 0, shownLength);
        buffer.append(formatStr);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        MessageHandler2 messageHandler = (MessageHandler2) handler;
        // Any handler that is not a MessageHandler2 makes this cast throw ClassCastException.
        messageHandler.onMessage(this);

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] encodeChars(String s) {
        char[] litChars = s.toCharArray();
        if (litChars.length == 1) {
            // 0x2 is the position-4 key. For a one-character string, the position-0 key 0x50
            // follows, so the net XOR is 0x2 ^ 0x50 = 0x52.
            litChars[0] = (char) (litChars[0] ^ 0x2);
        }

        return litChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] encoded) {
        int index = 0;
        for (int length = encoded.length; length > index; index++) {
            char c = encoded[index];
            // The key cycle is 0x50, 0x45, 0x51, 0x2c, 0x2 for positions 0 to 4. For example,
            // index 2 uses 0x51.
            switch (index % 5) {
                case 1: {

                    c ^= 0x45;
                    break;
                }
                case 2: {

                    c ^= 0x51;
                    break;
                }
                case 3: {

                    c ^= 0x2c;
                    break;
                }
                case 4: {

                    c ^= 0x2;
                    break;
                }
                default: {

                    c ^= 0x50;
                    break;
                }
            }

            encoded[index] = c;
        }

        return new String(encoded).intern();

    }


    static {

        // Decoded once and placed between the superclass parameters and the hex dump.
        separator = decodeString(encodeChars(""));

    }

}
