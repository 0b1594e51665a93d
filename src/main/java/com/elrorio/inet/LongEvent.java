/*
 * Session event that carries one long value and is dispatched to LongEventHandler through
 * handleLong. Its name and parameter text come from three static strings decoded when the class
 * loads. getParametersString writes strings[2], the inherited id, strings[1] and then the value.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongEvent extends Message3 {

	public LongEvent(Session connection, long value) {
		super(connection);
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(value).toString();
	}

	protected void accept(EventHandler handler) {
		((LongEventHandler) handler).handleLong(this);
	}

	/**
	 * Fixed at construction; the event offers no setter.
	 */
	private final long value;

	private static final String[] strings = new String[3];

	static {
		String tmp[] = strings;
		tmp[0] = decode(prepare(""));
		tmp[1] = decode(prepare(""));
		tmp[2] = decode(prepare(""));
	}

	/**
	 * A one-character input is XOR-flipped with a fixed value; other lengths pass through.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x5f;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 72;
				break;
			case 1:
				key = 40;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 95;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
