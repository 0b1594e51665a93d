/*
 * Wraps one byte array as a record command: the bytes can be read back raw or as a signed
 * BigInteger, are shown as hexadecimal in the parameter text next to the inherited id, and the
 * command dispatches itself to a RecordEventHandler. Its name and label strings are built once at
 * class load by passing each literal through toChars and then decode.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class BinaryDataCommand extends Message3 {

    private static final String[] STRINGS = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Stored without copying, so later changes to the caller's array show through getData and
     * getAsBigInteger.
     */
    private final byte data[];

    public BinaryDataCommand(Session session, byte data[]) {
        super(session);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * BigInteger(byte[]) reads the bytes as big-endian two's complement, so a first byte of 0x80
     * or more gives a negative number, and an empty array throws NumberFormatException.
     */
    public BigInteger getAsBigInteger() {
        return new BigInteger(data);
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // Built as the STRINGS[2] label, the inherited id, the STRINGS[1] separator and then the
        // hex text of every byte in data.
        return new StringBuffer().append(STRINGS[2]).append(id).append(STRINGS[1]).append(new HexFormat().format(data)).toString();
    }

    /**
     * The cast is unchecked, so a handler that is not a RecordEventHandler fails with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RecordEventHandler) handler).onRecord(this);
    }

    // The string constants are stored XOR-obfuscated.
    private static char[] toChars(String s) {
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged to
        // decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, so indexes 0, 5 and
     * 10 share a key; intern returns the pooled instance of the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
