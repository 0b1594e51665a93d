/*
 * Holds the HTTP interface settings: language property tables, a logo, an auto-logout timeout,
 * several boolean flags, a redirection URL and a connection timeout. The full constructor and the
 * copy constructor both route every value through the setters, so the same checks apply. The
 * no-argument constructor sets only the flags and the timeout. correctLanguages completes each
 * stored language table in place from a reference table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.List;
import java.util.Set;

public class HttpConfiguration implements Configuration {

	/**
	 * Evaluates to 600000.
	 */
	public static final int DEFAULT_TIMEOUT = 10 * 60 * 1000;

	public static final String LOGO_PIC = decodeString(toCharArrayXor(""));

	private TaggedProperties[] languages;
	private ByteArrayShell logo;
	private AutoLogoutTimeout autoLogoutTimeout;
	private boolean showButtonsShortcuts;
	private String redirectionUrl;
	private boolean showLoginInfo;
	private boolean showAccountLink;
	private long connectionTimeout;
	private boolean showTransferType;

	public HttpConfiguration(TaggedProperties[] languages, ByteArrayShell logo, AutoLogoutTimeout autoLogoutTimeout,
			boolean showButtonsShortcuts, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink,
			long connectionTimeout, boolean showTransferType) {
		setLanguages(languages);
		setLogo(logo);
		setAutoLogoutTimeout(autoLogoutTimeout);
		setShowButtonsShortcuts(showButtonsShortcuts);
		setRedirectionUrl(redirectionUrl);
		setShowLoginInfo(showLoginInfo);
		setShowAccountLink(showAccountLink);
		setConnectionTimeout(connectionTimeout);
		setShowTransferType(showTransferType);
	}

	public HttpConfiguration(HttpConfiguration configuration) {
		// Nothing is copied deeply: a languages array or logo that is set is returned as-is by its
		// getter and stored as-is by its setter. The new instance therefore shares those objects
		// with the source.
		this(configuration.getLanguages(), configuration.getLogo(), configuration.getAutoLogoutTimeout(),
				configuration.getShowButtonsShortcuts(), configuration.getRedirectionUrl(),
				configuration.getShowLoginInfo(), configuration.getShowAccountLink(),
				configuration.getConnectionTimeout(), configuration.getShowTransferType());
	}

	public HttpConfiguration() {
		// These are the only defaults set here; languages, logo, redirection URL and auto-logout
		// timeout stay unset.
		showButtonsShortcuts = true;
		showLoginInfo = true;
		showAccountLink = true;
		connectionTimeout = DEFAULT_TIMEOUT;
		showTransferType = true;
	}

	public TaggedProperties[] getLanguages() {
		// A fresh empty array is returned on each call while unset; it is not stored.
		return languages != null ? languages : new TaggedProperties[0];
	}

	public void setLanguages(TaggedProperties[] languages) {
		Assert.notNull(languages);
		this.languages = languages;
	}

	public ByteArrayShell getLogo() {
		return logo;
	}

	public byte[] getLogoBytes() {
		// An unset logo yields a zero-length array instead of null.
		return logo != null ? logo.toByteArray() : new byte[0];
	}

	public void setLogo(ByteArrayShell logo) {
		Assert.notNull(logo);
		this.logo = logo;
	}

	public AutoLogoutTimeout getAutoLogoutTimeout() {
		return autoLogoutTimeout;
	}

	public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
		this.autoLogoutTimeout = autoLogoutTimeout;
	}

	public boolean getShowButtonsShortcuts() {
		return showButtonsShortcuts;
	}

	public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
		this.showButtonsShortcuts = showButtonsShortcuts;
	}

	public String getRedirectionUrl() {
		// An unset URL reads as an empty string, while the setter still rejects null.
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

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		// The timeout must be strictly positive, so 0 is rejected.
		Assert.greater(connectionTimeout, 0L, message);
		this.connectionTimeout = connectionTimeout;
	}

	public boolean getShowTransferType() {
		return showTransferType;
	}

	public void setShowTransferType(boolean showTransferType) {
		this.showTransferType = showTransferType;
	}

	/**
	 * Reads the languages field directly rather than through getLanguages, so languages must have
	 * been set first. Each table is changed in place, and any configuration sharing the same array
	 * sees the change.
	 */
	public void correctLanguages(TaggedProperties properties) {
		Set defaultLanguageKeys = properties.keySet();
		for (int i = 0; i < languages.length; i++) {
			TaggedProperties language = languages[i];
			Difference diff = new Difference(new ObjectEqualityCriterion());
			// The keys reported by Difference.find, for the reference keys against this language's
			// keys, are the ones filled in below.
			List keysToAdd = diff.find(defaultLanguageKeys, language.keySet());
			for (int j = 0, sz = keysToAdd.size(); j < sz; j++) {
				Object key = keysToAdd.get(j);
				// Each added key takes the reference table's value for that key.
				language.put(key, properties.get(key));
			}
		}
	}
	
    private static final String message = decodeString(toCharArrayXor(""));
    
    /**
     * A single character is XORed with a fixed character; other lengths pass through unchanged.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        if (charsCount == 1) {
            chars[0] = (char)(chars[0] ^ 'O');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 27; break;
                case 1: ch2 = 84; break;
                case 2: ch2 = 77; break;
                case 3: ch2 = 26; break;
                default: ch2 = 79; break;
            }
            // The XOR is applied in place on the array built by toCharArrayXor.
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        // The decoded text is interned so that equal constants share one instance.
        return s.intern();
    }

}
