/*
 * Handles WebDAV MKCOL by creating one directory in the session's virtual file system.
 * handle(SourceEvent) binds this instance to the message class, which is loaded by name once and
 * cached. A directory is made only when the parent resolves to an existing directory and the
 * target does not exist yet. An existing target gets 405 with an Allow header, and an unusable
 * parent gets 409.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {

	/**
	 * The header name and both lookup strings are built during class initialization.
	 */
	private static final String ALLOW_HEADER = decode(prepare("")), strings[] = new String[2];

	public void handle(SourceEvent sourceEvent) {
		Session session = sourceEvent.getSource();
		// strings[0] is the class name passed to classForName, and strings[1] is the option key.
		session.setOption(strings[1], mkcolMsgClass == null ? (mkcolMsgClass = classForName(strings[0])) : mkcolMsgClass);
		session.bind(mkcolMsgClass == null ? (mkcolMsgClass = classForName(strings[0])) : mkcolMsgClass, this);
	}

	public void handle(MkcolMsg message) {
		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();

		try {
			String path = getRelativePath(request);
			String parentPath = getParentPath(path);
			Session session = message.getSession();
			VirtualFile file = resolvePath(path, session);
			VirtualFile parentFile = resolvePath(parentPath, session);
			// Example: creating /a/b needs /a to be a directory. If /a is a plain file or absent,
			// control falls through to the 409 below.
			if ((parentPath != null) && (parentFile.isDirectory())) {
				if (!file.exists()) {
					createDirectory(file, session);
					response.setStatus(HttpServletResponse.SC_CREATED);
					if (!AbstractMessageHandler.devMode) {
						return;
					}
				}
				// The Allow value is computed from the existing target, so it lists the methods
				// that apply to it.
				response.addHeader(ALLOW_HEADER, getAllowedMethods(file));
				sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				if (!AbstractMessageHandler.devMode) {
					return;
				}
			}
			sendError(response, HttpServletResponse.SC_CONFLICT);
		} catch (HandleException e) {
			sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (Throwable e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			message.setHandled();
		}

	}

	private void createDirectory(VirtualFile file, Session session) throws IOException, HandleException, PermissionException {
		// The request is fired before creation, so if it throws, no directory is made. The
		// ReadEvent is dispatched only after createDirectory returns.
		new FileOperationRequest(session, getAccount(session), file).fire();
		file.createDirectory();
		new ReadEvent(session, getAccount(session), file, true).dispatch();
	}

	// Prepares an encoded string for decoding; single characters get an extra XOR.
	private static char[] prepare(String str) {
		char[] chars = str.toCharArray();

		// One-character inputs are XORed with '0' here and with 0x33 in decode, a net 0x03.
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '0');
		}

		return chars;
	}

	// Decodes an XOR-obfuscated string in place.
	private static String decode(char[] cha) {

		int length = cha.length;
		// Position i uses the key chosen by i % 5, and the passed array is changed in place.
		for (int i = 0; i < length; i++) {

			switch (i % 5) {
			case 0:
				cha[i] = (char) (cha[i] ^ 0x33);
				break;
			case 1:
				cha[i] = (char) (cha[i] ^ 0x42);
				break;
			case 2:
				cha[i] = (char) (cha[i] ^ 0x31);
				break;
			case 3:
				cha[i] = (char) (cha[i] ^ 0x53);
				break;
			default:
				cha[i] = (char) (cha[i] ^ 0x30);
				break;
			}

		}

		return new String(cha).intern();
	}

	static {
		strings[0] = decode(prepare(""));
		strings[1] = decode(prepare(""));

	}

	/**
	 * A missing message class fails registration with an unchecked NoClassDefFoundError that keeps
	 * the original cause.
	 */
	static Class classForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	static Class mkcolMsgClass;
}
