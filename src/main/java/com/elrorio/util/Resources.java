/*
 * Looks up localized values in a ResourceBundle named at construction and resolves the bundle
 * again on every call. It uses the current locale, or the JVM default when the locale is null.
 * Plain lookups return the key itself, or a one-element array holding it, when anything goes
 * wrong. The formatting overloads pass the text they find through MessageFormat with the given
 * arguments.
 */
package com.elrorio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Resources {
    private final String bundleName;
    private Locale locale;
    /**
     * Two fragments used only by toString, decoded once at class load with this class's XOR
     * constants.
     */
    private static final String[] decodedStrings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

    /**
     * The locale may be null; getBundle substitutes the default locale at each lookup instead of
     * fixing it here.
     */
    public Resources(String bundleName, Locale locale) {
        Assert.isValidString(bundleName);
        this.bundleName = bundleName;
        setLocale(locale);
    }

    public Resources(String bundleName) {
        this(bundleName, null);
    }

    public String getBundleName() {
        return bundleName;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Any exception, whether from a missing key, a missing bundle or a null key, yields the key,
     * so a caller cannot tell a missing entry from a value equal to its key.
     */
    public Object getObject(String key) {
        try {
            return getBundle().getObject(key);
        } catch (Exception e) {
            return key;
        }
    }

    public String getString(String key) {
        try {
            return getBundle().getString(key);
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * When the key is missing, the key text becomes the MessageFormat pattern, so braces or
     * apostrophes in it are read as pattern syntax.
     */
    public String getString(String key, Object[] arguments) {
        MessageFormat mf = new MessageFormat(getString(key));
        return mf.format(arguments);
    }

    public String getString(String key, Object argument) {
        return getString(key, new Object[] { argument });
    }

    public String getString(String key, Object argument1, Object argument2) {
        return getString(key, new Object[] { argument1, argument2 });
    }

    public String getString(String key, Object argument1, Object argument2, Object argument3) {
        return getString(key, new Object[] { argument1, argument2, argument3 });
    }

    public String[] getStringArray(String key) {
        try {
            return getBundle().getStringArray(key);
        } catch (Exception e) {
            return new String[] { key };
        }
    }

    /**
     * Takes the first char of the found or fallback text; an empty value throws
     * StringIndexOutOfBoundsException.
     */
    public char getChar(String key) {
        return getString(key).charAt(0);
    }

    @Override
    public String toString() {
        // StringBuffer appends a null locale as the text null.
        return new StringBuffer().append(decodedStrings[1]).append(bundleName).append('\'')
                .append(decodedStrings[0]).append(locale).append("").toString();
    }

    /**
     * Runs on every lookup, so a setLocale call takes effect on the next lookup; ResourceBundle
     * keeps its own cache of loaded bundles.
     */
    private ResourceBundle getBundle() {
        return ResourceBundle.getBundle(bundleName, locale != null ? locale : Locale.getDefault());
    }

    private static char[] decodeChars(String msg) {
        char[] result = msg.toCharArray();
        if (result.length == 1) {
            result[0] ^= 42;
        }
        return result;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, size = data.length; i < size; i++) {
            switch(i % 5) {
            case 0:
                data[i] ^= 84;
                break;
            case 1:
                data[i] ^= 94;
                break;
            case 2:
                data[i] ^= 87;
                break;
            case 3:
                data[i] ^= 110;
                break;
            case 4:
            default:
                data[i] ^= 42;
            }
        }
        return new String(data).intern();
    }
    
}
