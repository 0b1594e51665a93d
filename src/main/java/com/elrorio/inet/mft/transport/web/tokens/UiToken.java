/*
 * Names the kind of user interface as a type string. The shared instances APPLET and HTML are
 * built at class load from strings made by toXorChars and xorDecode, and the two checks compare a
 * token's type with theirs.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {

    private String type;

    public static final UiToken APPLET = new UiToken(xorDecode(toXorChars("")));
    public static final UiToken HTML = new UiToken(xorDecode(toXorChars("")));

    public UiToken(String type) {
        this.type = type;
    }

    public boolean isHtmlUi() {
        // Compares strings, not instances, so any token built with the same type text as HTML
        // passes; a null type gives false.
        return HTML.type.equals(type);
    }

    public boolean isAppletUi() {
        return APPLET.type.equals(type);
    }

    private static char[] toXorChars(final String string){
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x4C and index
     * 1 uses 0x0E; the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char c = chars[i];
            final int k;
            switch (i % 5) {
                case 0:
                    k = 0x4C;
                    break;
                case 1:
                    k = 0x0E;
                    break;
                case 2:
                    k = 0x3E;
                    break;
                case 3:
                    k = 0x7E;
                    break;
                default:
                    k = 0x51;
                    break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
