/*
 * Saves a chosen theme and locale to a small properties file and reads them back. save writes the
 * theme's name and the locale's language code under two property keys. load reads the same file,
 * looks the theme up by name in the list given to the constructor, and rebuilds the Locale from
 * the language alone. A locale's country and variant are therefore not kept. A stored theme name
 * missing from the list makes load fail with IOException.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ThemeSettingsStore {

    private static final String PROPERTIES_COMMENT;
    private static final String THEME_PROPERTY_NAME;
    private static final String LOCALE_PROPERTY_NAME;
    private static final String THEME_NAME_NOT_FOUND_IN_THEMES_LIST = decode(prepare(""));

    static {
        THEME_PROPERTY_NAME = decode(prepare(""));
        LOCALE_PROPERTY_NAME = decode(prepare(""));
        PROPERTIES_COMMENT = decode(prepare(""));
    }


    private final String filePath;
    private final ThemeInfo[] themes;


    public ThemeSettingsStore(String filePath, ThemeInfo[] themes) {
        // Made absolute when the store is built; a null filePath fails in the File constructor
        // before themes is checked.
        this.filePath = new File(filePath).getAbsolutePath();
        Assert.notNull(themes);
        this.themes = themes;
    }


    public void save(final ManagedItem managedItem) throws IOException {
        final DataProperties props = new DataProperties();
        props.setProperty(THEME_PROPERTY_NAME, managedItem.getTheme().getName());
        // Only the language is stored, so Locale("de", "CH") is written as de and loads back as
        // Locale("de").
        props.setProperty(LOCALE_PROPERTY_NAME, managedItem.getLocale().getLanguage());
        IOTools.writePropertiesFile(props, PROPERTIES_COMMENT, new File(filePath));
    }


    public ManagedItem load() throws IOException {
        // Reads the file given to the constructor, so a file never written by save surfaces as an
        // IOException from IOTools or from findTheme.
        final DataProperties props = new DataProperties(IOTools.readPropertiesFile(new File(filePath)));

        ManagedItem managedItem = new ManagedItem();
        // The theme must be found first; if it is not, load throws before the locale is read.
        managedItem.setTheme(findTheme(props.getProperty(THEME_PROPERTY_NAME)));
        managedItem.setLocale(new Locale(props.getProperty(LOCALE_PROPERTY_NAME)));
        return managedItem;
    }


    /**
     * Linear, case-insensitive search in which the first match in array order wins, so Dark
     * matches a theme named dark; a null name matches nothing and ends in the IOException.
     */
    public ThemeInfo findTheme(final String name) throws IOException {
        for(int i = 0; i < themes.length; i++) {
            if(themes[i].getName().equalsIgnoreCase(name))
                return themes[i];
        }
        throw new IOException(THEME_NAME_NOT_FOUND_IN_THEMES_LIST);
    }

    private static char[] prepare(String s) {
        // Only a one-character input has its char XORed with 0x7f; other lengths pass to decode
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, for example index 4 uses the
        // default branch and key 127; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
