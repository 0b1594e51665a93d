/*
 * A command that carries a name, an IV and an optional MAC on top of the label and id handled by
 * KeyedCommand. Text arguments are turned into bytes with StringTools.encode and strings[0], and
 * getNameText reverses this for the name. The static initializer builds the string table, LABEL
 * and DEFAULT_KEY, and every instance passes DEFAULT_KEY to the superclass. getParametersString
 * extends the superclass text with the name, the IV in hex and, when present, the MAC in hex.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class KeyedRequest2
    extends KeyedCommand {

    public static final String LABEL;

    public static final byte[] DEFAULT_KEY;

    private final byte[] nameBytes;

    private final byte[] iv;

    private final byte[] mac;

    private static final String[] strings;

    static {
        strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),};
        LABEL = decodeString(toXorChars(""));
        // All instances share this key, whatever label or id they are built with.
        DEFAULT_KEY = StringTools.encode(LABEL, strings[0]);
    }

    /**
     * name and iv must be non-null, while mac may be null; getParametersString then leaves out the
     * MAC part.
     */
    public KeyedRequest2(final Session session, final byte[] label, final byte[] id, final byte[] name, final byte[] iv, final byte[] mac) {
        super(session, label, id, DEFAULT_KEY);
        Assert.notNull(name);
        this.nameBytes = name;
        Assert.notNull(iv);
        this.iv = iv;
        this.mac = mac;
    }

    public KeyedRequest2(final Session session, final String label, final String id, final String name, final byte[] iv, final byte[] mac) {
        // The same encoding, strings[0], is used for label, id and name, which is what lets
        // getNameText turn nameBytes back into text.
        this(session, StringTools.encode(label, strings[0]), StringTools.encode(id, strings[0]), StringTools.encode(name, strings[0]), iv, mac);
    }

    public byte[] getNameBytes() {
        return nameBytes;
    }

    public String getNameText() {
        return StringTools.decode(nameBytes, strings[0]);
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getMac() {
        return mac;
    }

    public String getParametersString() {
        // The text is the superclass text, then strings[3], the name, strings[1] and the IV in
        // hex; strings[2] and the MAC in hex follow only when mac is non-null, otherwise an empty
        // string is appended.
        return new StringBuffer().append(super.getParametersString()).append(strings[3]).append(getNameText()).append(strings[1]).append(HexFormat.formatData(iv)).append(mac != null ? new StringBuffer().append(strings[2]).append(HexFormat.formatData(mac)).toString() : "").toString();
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        // Only a one-character input is changed here; empty or longer inputs are returned as they
        // are.
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }
    
    // Restores an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(final char[] cryptic) {
        // The array is changed in place rather than copied; index 7 uses key 99, since 7 % 5 = 2.
        final char[] clear = cryptic;
        for (int i = 0, j = clear.length; i < j; ++i) {
            final int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 66;
                    break;
                case 1:
                    keyByte = 88;
                    break;
                case 2:
                    keyByte = 99;
                    break;
                case 3:
                    keyByte = 70;
                    break;
                default:
                    keyByte = 49;
                    break;
            }
            clear[i] ^= keyByte;
        }
        // intern makes equal results share one String instance.
        return new String(clear).intern();
    }
}
