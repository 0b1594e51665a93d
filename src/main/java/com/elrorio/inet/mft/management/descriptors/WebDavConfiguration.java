/*
 * Holds the settings of a WebDAV front end: language property sets, a logo image, a redirection
 * URL and display flags. The full constructor and the copy constructor both pass every value
 * through setters that reject null references. The no-argument constructor leaves those references
 * null and turns on the applet and login-info flags. The getters for languages, logo bytes and URL
 * then return empty values instead of null. correctLanguages fills each stored language from a
 * reference language.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

/**
 * WebDAV configuration
 */
public class WebDavConfiguration implements Configuration {

    public static final String LOGO_PIC = decode(unmask(""));

    /** available languages */
    private TaggedProperties[] languages;

    /** custom logo picture bytes */
    private ByteArrayShell logo;

    /** tells whether applet is enabled */
    private boolean appletAllowed;

    /** redirection url */
    private String redirectionUrl;

    /** tells whether to show login information */
    private boolean showLoginInfo;

    /** tells whether to show the account link */
    private boolean showAccountLink;

    public WebDavConfiguration(TaggedProperties[] languages,
                               ByteArrayShell logo,
                               boolean appletAllowed,
                               String redirectionUrl,
                               boolean showLoginInfo,
                               boolean showAccountLink)
    {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
    }

    public WebDavConfiguration(WebDavConfiguration source) {
        // Copies through the source's getters. getLanguages returns the stored array itself, so
        // the copy shares the same array and the same logo object with the source. The source must
        // have a logo, because setLogo rejects null.
        this(source.getLanguages(),
             source.getLogo(),
             source.getAppletAllowed(),
             source.getRedirectionUrl(),
             source.getShowLoginInfo(),
             source.getShowAccountLink());
    }

    public WebDavConfiguration() {
        // Only these two flags start as true. showAccountLink stays false, and languages, logo and
        // URL stay null until they are set.
        this.appletAllowed = true;
        this.showLoginInfo = true;
    }

    public TaggedProperties[] getLanguages() {
        // An unset list yields a new empty array. Otherwise the stored array itself is returned,
        // so changes to its elements change this configuration.
        return languages != null ? languages : new TaggedProperties[0];
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public ByteArrayShell getLogo() {
        // Unlike the other getters, this one has no fallback and returns null after the
        // no-argument constructor.
        return logo;
    }

    public byte[] getLogoBytes() {
        // Returns an empty array rather than null when no logo is set.
        return logo != null ? logo.toByteArray() : new byte[0];
    }

    public void setLogo(ByteArrayShell logo) {
        Assert.notNull(logo);
        this.logo = logo;
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }

    public String getRedirectionUrl() {
        // Reads as an empty string until a URL is set.
        return redirectionUrl != null ? redirectionUrl : "";
    }

    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    /**
     * Fills each language with the reference values for the keys reported by the key difference
     * @param referenceLanguage reference language properties
     */
    public void correctLanguages(TaggedProperties referenceLanguage) {
        // Reads the languages field directly, not through getLanguages, so setLanguages must have
        // been called first; after the no-argument constructor alone the loop has no array. Each
        // language is compared separately with the same reference key set.
        Set referenceKeys = referenceLanguage.keySet();

        for (int i = 0; i < languages.length; i++) {
            TaggedProperties language = languages[i];

            Set languageKeys = language.keySet();
            // A new Difference is built for each language, and its list is computed from the
            // reference keys and this language's keys.
            List difference = new Difference(new ObjectEqualityCriterion()).find(referenceKeys, languageKeys);
            int numberOfChanges = difference.size();

            for (int j = 0; j < numberOfChanges; j++) {
                Object key = difference.get(j);
                Object value = referenceLanguage.get(key);

                // Writes the reference value under the key into this stored language, so the
                // change is visible to everyone who holds the array.
                language.put(key, value);
            }
        }
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        // A one-character input is XORed once here; any other length passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Cycles through five keys by index, so a six-character input uses the first key again at
        // index 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 72; break;
                case 1: key = 7; break;
                case 2: key = 115; break;
                case 3: key = 64; break;
                default: key = 34; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
