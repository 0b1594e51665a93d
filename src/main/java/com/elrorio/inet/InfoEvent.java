/*
 * Argument-free command whose accept casts each handler to InfoEventHandler and calls handleInfo.
 * It holds a package-visible Class slot and a loadClass helper for resolving a class by name. Its
 * name is decoded once when the class loads, and its parameter string is always empty.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class InfoEvent extends Command {

	static Class cachedClass;

	public InfoEvent(Session connection) {
		super(connection);
	}

	public String getName() {
		return name;
	}

	public String getParametersString() {
		return "";
	}

	protected void accept(EventHandler handler) {
		((InfoEventHandler) handler).handleInfo(this);
	}

	/**
	 * Rethrows a missing class as an unchecked NoClassDefFoundError, with the original exception
	 * kept as its cause.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	private static final String name = decode(prepare(""));

	/**
	 * A one-character input is XOR-flipped with a fixed value before decoding.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x70;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 92;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 8;
				break;
			default:
				key = 112;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
