/*
 * Holds a type as a key and a value, where the value alone names the type when the key is empty.
 * The four shared constants are built with an empty key and are what ListingCodec.parseType
 * returns for a matching value; any other value gets a new instance. DefaultListingParser compares
 * types with ==, so only these shared instances count as directories.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public final class EntryType {

    public static final EntryType UNKNOWN = new EntryType(decodeString(stringToChars("")));
    public static final EntryType DIRECTORY = new EntryType(decodeString(stringToChars("")));
    public static final EntryType DIRECTORY_LINK = new EntryType(decodeString(stringToChars("")));
    public static final EntryType CURRENT_DIRECTORY = new EntryType(decodeString(stringToChars("")));

    private String key;
    private String value;

    /**
     * Both arguments are checked with Assert before the fields are set.
     */
    public EntryType(String key, String value) {
        Assert.notNull(key);
        Assert.isValidString(value);

        this.key = key;
        this.value = value;
    }

    private EntryType(String value) {
        this("", value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    private static char[] stringToChars(String str) {

        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 64);
        }

        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index mod 5 (index 7 gives 2, so 60).
     * The result is interned.
     */
    private static String decodeString(char[] chars) {

    	char[] c = chars;
        int i = 0;

        for (int n = c.length; n > i; i++, n = c.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 64;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return (new String(c)).intern();
    }
}
