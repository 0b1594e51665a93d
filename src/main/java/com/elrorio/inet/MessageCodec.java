/*
 * Codec for message type code 10, which carries a KeyCommand. write sends the id as an unsigned
 * int, then the key bytes as a byte block, then the attributes through FileInfoCodec. read takes
 * the three fields in that same order, so the two methods must change together. The payload class
 * is loaded by name on first use and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements MessageCodec5 {

	static Class messageClass;

	// Static fields.
	private static final String typeName = decodeChars(toXorChars(""));
	


	/**
	 * Fixed code 10, which must match whatever identifies this message on the wire.
	 */
	public int getTypeCode() {
		return 10;
	}

	public Class[] getPayloadClasses() {
		// A new one-element array is returned on each call, while the Class inside it is loaded
		// once and cached.
		return new Class[] {
				messageClass == null ? (messageClass = loadClass(typeName))
						: messageClass };
	}

	public void write(Message2 message, OutputStream stream) throws IOException {
		// Any Message2 that is not a KeyCommand throws ClassCastException before anything is
		// written.
		KeyCommand key = (KeyCommand) message;
		// The field order here (id, key bytes, attributes) is the wire format that read expects.
		UnsignedInt.writeUnsignedInt(key.getId(), stream);
		ByteBlock.writeBytes(key.getKeyBytes(), stream);
		FileInfoCodec.write(key.getKeyPair(), stream);
	}

	public Message2 read(Session session, InputStream stream)
			throws IOException {
		// The fields are read in the order write produced them; a short stream makes one of these
		// reads throw IOException.
		long id = UnsignedInt.readUnsignedInt(stream);
		byte[] keyBytes = ByteBlock.readBytes(stream);
		FileAttributes keyPair = FileInfoCodec.read(stream);
		// The session comes from the caller rather than the stream, so a decoded command is tied
		// to the receiving session.
		return new KeyCommand(session, id, keyBytes, keyPair);
	}

	static Class loadClass(String name) {
		try {
			try {
				// A missing class becomes a NoClassDefFoundError carrying the original as its
				// cause.
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static char[] toXorChars(String strKey) {
		// Only one-char inputs get the pre-XOR with 0x78.
		char[] chars = strKey.toCharArray();
		if (chars.length == 1) {
			// single-char strings get an extra XOR
			chars[0] ^= 0x78;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a 5-byte rolling key.
	private static String decodeChars(char[] chars) {
		// Index 5 gives 5 % 5 = 0, so that char is XORed with 55; the key repeats every five
		// chars.
		for (int i = 0, size; i < (size = chars.length); ++i) {
			int offset;
			switch (i % 5) {
				case 0:
					offset = 55;
					break;
				case 1:
					offset = 16;
					break;
				case 2:
					offset = 37;
					break;
				case 3:
					offset = 56;
					break;
				default:
					offset = 120;
					break;
			}
			chars[i] ^= offset;
		}
		return new String(chars).intern();
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure turns the cast into a plain throw, so the throwable propagates unchanged and
		// undeclared.
		throw (T) thrown;
	}

}
