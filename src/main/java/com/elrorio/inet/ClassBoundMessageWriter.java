package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

final public class ClassBoundMessageWriter extends AbstractSerializer {

	static Class boundClass;

	// Static fields.
	private final static String typeName = decodeString(toObfuscatedChars(""));
	
	public Class getType() {
		// The first call loads the class and stores it in boundClass, and later calls return the
		// stored value; if loading fails, nothing is stored and the next call tries again.
		return boundClass == null ? (boundClass = loadClass(typeName)) : boundClass;
	}

	public void process(Message message, TransferSession session)
			throws IOException {
		checkType(message);
		// The cast assumes the message is a ProtocolSettings; any other message type throws
		// ClassCastException here, before anything is sent.
		session.setConnectorMode((ProtocolSettings)message);
		session.send(defaultSerializer);
	}

	static Class loadClass(String name) {
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError that keeps the
				// ClassNotFoundException as its cause, so callers see an unchecked Error.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			// Anything thrown, including the wrapped error, leaves through rethrow unchanged, so
			// loadClass declares no checked exception.
			throw rethrow(thrown);
		}
	}

	/**
	 * Only a one-char input is changed here (XOR 0x2e on its single char); longer or empty inputs
	 * come back as plain char arrays.
	 */
	private static char[] toObfuscatedChars(String strKey) {
		char[] chars = strKey.toCharArray();
		if (chars.length == 1) {
			// single-char strings get an extra XOR
			chars[0] ^= 0x2e;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a 5-byte rolling key.
	private static String decodeString(char[] obfuscatedChars) {
		// The key depends on the index: index 7 gives 7 % 5 = 2, so that char is XORed with 6. The
		// array is modified in place, and an empty array yields an empty string.
		for (int i = 0, size; i < (size = obfuscatedChars.length); ++i) {
			int offset;
			switch (i % 5) {
				case 0:
					offset = 62;
					break;
				case 1:
					offset = 109;
					break;
				case 2:
					offset = 6;
					break;
				case 3:
					offset = 62;
					break;
				default:
					offset = 46;
					break;
			}
			obfuscatedChars[i] ^= offset;
		}
		// Interning makes equal decoded constants share one String instance.
		return new String(obfuscatedChars).intern();
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Type erasure removes the cast to T at runtime, so the original throwable is thrown
		// unchanged; the RuntimeException return type lets callers write "throw rethrow(x)" so the
		// compiler sees the branch ending.
		throw (T) thrown;
	}
}
