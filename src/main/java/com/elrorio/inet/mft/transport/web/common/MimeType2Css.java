/*
 * Maps a file name to a CSS class name through its MIME type. A MimetypesFileTypeMap gives the
 * content type. A properties resource, loaded once by a lazily created shared instance, maps each
 * CSS class name to a MIME type. convert returns the first class whose type matches and whose
 * subtype is not the general one. It keeps a general-subtype class as a fallback and otherwise
 * returns DEFAULT_CSS_CLASS.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeType2Css {


	private static final String FILE_NAME = unscramble(toScrambledChars(""));
	private static final String DEFAULT_CSS_CLASS = unscramble(toScrambledChars(""));
	/**
	 * Subtype that marks an entry as a general fallback rather than a specific match.
	 */
	private static final String GENERAL_SUB_TYPE = ""; //NON-NLS

	private static MimeType2Css INSTANCE = null;

	private MimetypesFileTypeMap mimeTypes = new MimetypesFileTypeMap();
	/**
	 * Keys are CSS class names; values are MIME type strings parsed on every lookup.
	 */
	private Properties cssClasses = new Properties();

	private static final String[] messages = {
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
	};

	public static MimeType2Css getInstance() {
		// If the constructor throws, INSTANCE stays null, so the next call tries to load the
		// resource again.
		if (INSTANCE == null) {
			INSTANCE = new MimeType2Css();
		}
		return INSTANCE;
	}

	public static String getCssClass(String fileName) {
		MimeType2Css instance = getInstance();
		return instance.convert(fileName);
	}

	private String convert(String fileName) {
		String generalCssClass = null;
		try {
			String type = mimeTypes.getContentType(fileName);
			MimeType mimeType = new MimeType(type);
			// Properties iterates in hash order rather than file order, so when several specific
			// entries match, the winner is not fixed by the file.
			for (Iterator it = cssClasses.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				MimeType classType = new MimeType((String) entry.getValue());
				if (mimeType.match(classType)) {
					// A later general match overwrites an earlier one; the scan goes on in search
					// of a specific class.
					if (isGeneralType(classType)) {
						generalCssClass = (String) entry.getKey();
					} else {
						return (String) entry.getKey();
					}
				}
			}
		}
		catch (MimeTypeParseException ignore) {
		}

		// A parse failure in the file's type or in any entry ends the scan, but a general class
		// found before the failure is still returned.
		return generalCssClass != null ? generalCssClass : DEFAULT_CSS_CLASS;
	}

	private boolean isGeneralType(MimeType type) {
		return GENERAL_SUB_TYPE.equals(type.getSubType());
	}

	private MimeType2Css() {
		// The class-relative lookup resolves the name against this class's package; the context
		// class loader fallback treats it as a path from the root.
		InputStream input = getClass().getResourceAsStream(FILE_NAME);
		if (input == null) {
			input = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE_NAME);
		}
		if (input == null) {
			throw new IllegalStateException(messages[1]);
		}
		try {
			cssClasses.load(input);
		}
		catch (IOException e) {
			throw new IllegalStateException(messages[0] + e.getMessage());
		}
		finally {
			// The stream is closed whether or not loading succeeded.
			IOTools.close(input);
		}
	}

	private static char[] toScrambledChars(String source) {
		char[] result = source.toCharArray();
		// A one-character source is XORed with 59 before unscramble runs.
		if (result.length == 1) result[0] ^= 59;
		return result;
	}

	private static String unscramble(char[] string) {
		for (int x = 0, n = string.length; x < n; x++) {
			// Each character is XORed with a key value chosen by index mod 5, and the result is
			// interned.
			string[x] ^= (int) (x % 5 == 0 ? 6 :
					x % 5 == 1 ? 1 :
					x % 5 == 2 ? 29 :
					x % 5 == 3 ? 29 :
					59);
		}
		return new String(string).intern();
	}
}
