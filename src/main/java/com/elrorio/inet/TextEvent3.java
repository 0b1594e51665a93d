/*
 * Command carrying one text string, dispatched to TextEventHandler through handleText. The
 * constructor accepts only text that passes Assert.isValidString. getParametersString puts a
 * static prefix, decoded when the class loads, in front of the text. The class also holds a Class
 * slot and a loadClass helper for resolving a class by name.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent3 extends Command {

	public static final String EMPTY_TEXT = "";
	public static final String DEFAULT_TEXT = "";
	public static final String NO_TEXT = "";
	public static final String BLANK_TEXT = "";

	static Class cachedClass;

	public TextEvent3(Session connection, String text) {
		super(connection);
		Assert.isValidString(text);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// Output is strings[1] followed directly by the text.
		return new StringBuffer().append(strings[1]).append(text).toString();
	}

	protected void accept(EventHandler handler) {
		((TextEventHandler) handler).handleText(this);
	}

	/**
	 * Converts ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
	 * original as its cause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private final String text;

	/**
	 * Slot 0 holds the name and slot 1 the parameter prefix; both are filled when the class loads.
	 */
	private static final String[] strings = new String[2];

	static {
		String tmp[] = strings;
		tmp[0] = decode(prepare(""));
		tmp[1] = decode(prepare(""));
	}

	/**
	 * A one-character input is XOR-flipped with a fixed value; inputs of other lengths are left as
	 * they are.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x71;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 125;
				break;
			case 3:
				key = 75;
				break;
			default:
				key = 113;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
