/*
 * Swing text document that lets an insertion through only when the whole resulting text matches a
 * regular expression, and beeps when it does not. setPattern compiles the pattern into one
 * Matcher, and accepts reuses that Matcher for every check by resetting it with the proposed text.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RegexDocument extends PlainDocument {

	/**
	 * Default pattern applied by both constructors.
	 */
	private static final String pattern = decode(encode(""));

	/**
	 * Null only before setPattern first runs; accepts treats null as accept-all.
	 */
	private Matcher matcher;

	public RegexDocument() {
		setPattern(pattern);
	}

	public RegexDocument(AbstractDocument.Content content) {
		super(content);
		setPattern(pattern);
	}

	/**
	 * Pattern.compile throws on invalid syntax before the matcher is replaced. If the existing
	 * content matches the new pattern, all of the content is removed.
	 */
	public void setPattern(String pattern) {
		matcher = Pattern.compile(pattern).matcher("");
		try {
			matcher.reset(getText(0, getLength()));
			if (matcher.matches()) {
				remove(0, getLength());
			}
		} catch (BadLocationException e) {
			// this should not happen
			throw new Error(e.getMessage(), e);
		}
	}

	public void insertString(int offset, String str, AttributeSet attrs) throws BadLocationException {
		// Builds the text as it would read after the insertion, e.g. inserting "x" at offset 1
		// into "ab" gives "axb", and checks that whole string rather than only the inserted piece.
		String proposed = new StringBuffer().append(getText(0, offset)).append(str).append(getText(offset, getLength() - offset)).toString();
		if (!accepts(proposed)) {
			Toolkit.getDefaultToolkit().beep();
			// When bypassFlag is nonzero, rejected text is still inserted after the beep.
			if (ServiceSettings.bypassFlag == 0) {
				return;
			}
		}
		super.insertString(offset, str, attrs);
	}

	private boolean accepts(String text) {
		if (matcher != null) {
			matcher.reset(text);
			return matcher.matches();
		}
		return true;
	}

    // XOR-based decoding of the obfuscated string constants
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 4);
        return chars;
    }

    private static String decode(char[] chars) {
        Integer len = chars.length;
        // XORs each character with a key picked by its index modulo five and interns the result.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 117 :
                                i % 5 == 1 ? 25 :
                                i % 5 == 2 ? 87 :
                                i % 5 == 3 ? 110 : 4);
        return new String(chars).intern();
    }
}
