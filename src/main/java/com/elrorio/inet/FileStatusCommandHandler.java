/*
 * Looks up a path sent by the client and answers with file attributes or a status code under the
 * request id. On session start it binds itself under a class loaded by name and registers three
 * shared codecs. For each ByteDataEvent2 the path text is resolved through the session's
 * file-system view. An existing file gets its attributes, a missing one gets status 2, and any
 * exception gets status 4.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileStatusCommandHandler extends BaseAccountHandler implements
		CommandListener {

	// Static fields.
	private final static MessageCodec5[] codecs = new MessageCodec5[] {
			new LongBytesCodec3(), new CommonCodec(),
			new ConnectionMessageCodec() };

	/**
	 * Cached after the first load; it stays null if loading fails, so a later session retries.
	 */
	static Class handlerClass;

	private static final String typeName = decodeChars(toXorChars(""));

	public void handle(SourceEvent event) {
		Session session = event.getSession();
		session.bind(
				handlerClass == null ? (handlerClass = loadClass(typeName))
						: handlerClass, this);
		registerAll(session, codecs);
	}

	public void onCommand(ByteDataEvent2 packet) {
		Session session = packet.getSession();
		try {
			// A failure in getFileSystemSession or getFile falls to the catch and yields status 4,
			// not the not-found reply.
			VirtualFile file = getFileSystemSession(session).getFile(
					packet.getText());
			// Only a file that resolves and exists gets attributes; a resolved but absent path
			// gets status 2.
			if (file.exists()) {
				sendFileInfo(session, packet.getId(), file);
			} else {
				sendNotFound(session, packet.getId());
			}
		} catch (Throwable e) {
			sendError(session, packet.getId());
		} finally {
			// The packet is marked handled on every path, including after an exception.
			packet.setHandled();
		}
	}

	// End of interface method implementations.

	protected void sendFileInfo(Session session, long id, VirtualFile file) {
		// The file's attributes are wrapped in FileAttributes and sent under the request id.
		new TargetedCommand(session, id, new FileAttributes(file.asFileInfo()))
				.send();
	}

	protected void sendNotFound(Session session, long id) {
		// Status 2 is sent only from the not-exists branch.
		new StatusMessage(session, id, 2).send();
	}

	protected void sendError(Session session, long id) {
		// Status 4 covers every exception in onCommand.
		new StatusMessage(session, id, 4).send();
	}

	static Class loadClass(String name) {
		try {
			try {
				// Class.forName with the default loader; a missing class becomes
				// NoClassDefFoundError carrying the original as its cause.
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static char[] toXorChars(String strKey) {
		// A one-char input is pre-XORed with 0x7a; longer inputs pass through unchanged.
		char[] chars = strKey.toCharArray();
		if (chars.length == 1) {
			// single-char strings get an extra XOR
			chars[0] ^= 0x7a;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a 5-byte rolling key.
	private static String decodeChars(char[] chars) {
		// Index 4 falls to the default case (4 % 5 = 4), so that char is XORed with 122.
		for (int i = 0, size; i < (size = chars.length); ++i) {
			int offset;
			switch (i % 5) {
				case 0:
					offset = 83;
					break;
				case 1:
					offset = 39;
					break;
				case 2:
					offset = 64;
					break;
				case 3:
					offset = 74;
					break;
				default:
					offset = 122;
					break;
			}
			chars[i] ^= offset;
		}
		return new String(chars).intern();
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast lets any throwable escape without a throws clause.
		throw (T) thrown;
	}

}
