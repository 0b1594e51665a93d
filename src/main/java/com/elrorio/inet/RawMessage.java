/*
 * Message carrying a raw byte array whose first byte is its code. It reports that code as its
 * name, formats the bytes after the code as hex in its parameter string, and dispatches to a
 * RawMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RawMessage extends Message3 {

    /**
     * Stored as given, without copying; it must hold at least one byte, because getCode reads
     * index 0.
     */
    private final byte[] data;
    private static final String[] strings = { decode(toDeobfuscatedChars("")), decode(toDeobfuscatedChars("")) };

    public RawMessage(Session context, byte[] data) {
        super(context);
        this.data = data;
    }

    public int getCode() {
        // The mask reads the byte as unsigned, so a byte of 0xFF yields 255 rather than -1.
        return ((int) data[0] & 0x000000ff);
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return Integer.toString(getCode());
    }

    public String getParametersString() {
        // A one-byte array gives no hex part. For a five-byte array, offset 1 and a count of
        // limitLength(4) are passed to HexFormat.
        return strings[0] + id + strings[1] + (data.length > 1 ? HexFormat.formatData(data, 1, limitLength(data.length - 1)) :
                "");
    }

    /**
     * Every handler passed here must be a RawMessageHandler, or the cast throws.
     */
    protected void accept(EventHandler eventHandler) {
        ((RawMessageHandler) eventHandler).handleRawMessage(this);
    }

    private static char[] toDeobfuscatedChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-character inputs are masked here before decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7a);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String decode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // The key cycles by i % 5; index 4 uses 0x7a.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x46);
                        break;
                case 1: o = (char) (o ^ 0x68);
                        break;
                case 2: o = (char) (o ^ 0x7f);
                        break;
                case 3: o = (char) (o ^ 0x61);
                        break;
                default: o = (char) (o ^ 0x7a);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
