/*
 * Pairs a Resources lookup with one key. It returns the text for that key, optionally filled from
 * an argument array, and lets the locale of the underlying Resources be changed.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.util.Locale;

public class ResourcedText {
    private final Resources resources;
    private final String key;

    public ResourcedText(Resources resources, String key) {
        Assert.notNull(resources);
        this.resources = resources;

        Assert.notNull(key);
        this.key = key;
    }

    public ResourcedText(String resourcePath, String key) {
        // A new Resources is built for the given path, so every object made this way has its own
        // locale setting.
        this(new Resources(resourcePath), key);
    }

    public String getValue() {
        return resources.getString(key);
    }

    public String getValue(Object[] values) {
        return resources.getString(key, values);
    }

    public void setLocale(Locale locale) {
        resources.setLocale(locale);
    }

    public String toString() {
        return new StringBuffer()
                .append(decodedStrings[1]).append(resources)
                .append(decodedStrings[0]).append(key).append('\'')
                .append("")
                .toString();
    }

    private static char[] toXorChars(String characters) {
        char[] chars = characters.toCharArray();

        // A single-char input is also XORed with a fixed value first.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\006');
        }

        return chars;
    }

    /**
     * XORs each char in place with keys, cycling through the five entries by index modulo 5, and
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++)
            chars[i] = ((char) (chars[i] ^ keys[(i % 5)]));
        return new String(chars).intern();
    }

    private static final int[] keys = new int[]{ 90, 55, 36, 75, 6 };
    private static final String[] decodedStrings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };
}
