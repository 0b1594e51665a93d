/*
 * Handles WebDAV MOVE by renaming a resource within the session's virtual file system. The source
 * comes from the request path and the destination from getDestinationPath. A missing destination
 * yields 400, and one equal to the source yields 403. Before the rename, a ResourceEvent carrying
 * both files is dispatched, and success returns 204.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.ResourceEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {


	/**
	 * Assigned once in the static block below rather than at the declaration.
	 */
	private static final String[] strings;


	public void handle(SourceEvent sourceEvent) {
		Session session;
		session = sourceEvent.getSource();
		// strings[0] is the option key, and strings[1] is the class name, loaded once and cached
		// in moveMsgClass.
		session.setOption(strings[0], moveMsgClass == null ? (moveMsgClass = classForName(strings[1])) : moveMsgClass);
		session.bind(moveMsgClass == null ? (moveMsgClass = classForName(strings[1])) : moveMsgClass, this);
	}

	public void handle(MoveMsg message) {
		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();

		try {
			String srcPath = getRelativePath(request);
			String destPath = getDestinationPath(request);
			if (destPath == null) {
				sendError(response, HttpServletResponse.SC_BAD_REQUEST);
				if (!AbstractMessageHandler.devMode) {
					return;
				}
			}

			// This is an exact string comparison, so "/a" and "/a/" count as different paths.
			if (destPath.equals(srcPath)) {
				sendError(response, HttpServletResponse.SC_FORBIDDEN);
				if (!AbstractMessageHandler.devMode) {
					return;
				}
			}

			Session session = message.getSession();

			VirtualFile srcFile = resolvePath(srcPath, session);
			VirtualFile destFile = resolvePath(destPath, session);
			// The inner try sorts rename failures: PermissionException gives 403 and IOException
			// gives 500. Anything else reaches the outer catch and also gives 500.
			try {
				// The event is dispatched before the rename, so if it throws, the resource stays
				// where it is.
				new ResourceEvent(session, getAccount(session), srcFile, destFile).dispatch();
				srcFile.rename(destFile);
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);

			} catch (PermissionException ignored) {
				sendError(response, HttpServletResponse.SC_FORBIDDEN);
			} catch (IOException ignored) {
				sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Throwable e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			message.setHandled();
		}

	}

	// Prepares an encoded string for decoding; single characters get an extra XOR.
	private static char[] prepare(String str) {
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			// One-character inputs are XORed with 'i' here and with 0x32 in decode, a net 0x5B.
			chars[0] = (char) (chars[0] ^ 'i');
		}

		return chars;
	}

	// Decodes an XOR-obfuscated string in place.
	private static String decode(char[] cha) {

		int length = cha.length;
		for (int i = 0; i < length; i++) {

			// The keys cycle with i % 5 across the array, which is modified in place.
			switch (i % 5) {
			case 0:
				cha[i] = (char) (cha[i] ^ 0x32);
				break;
			case 1:
				cha[i] = (char) (cha[i] ^ 0xE);
				break;
			case 2:
				cha[i] = (char) (cha[i] ^ 0x4C);
				break;
			case 3:
				cha[i] = (char) (cha[i] ^ 0xF);
				break;
			default:
				cha[i] = (char) (cha[i] ^ 0x69);
				break;
			}

		}

		return new String(cha).intern();
	}


	static {
		strings = new String[2];
		strings[0] = decode(prepare(""));
		strings[1] = decode(prepare(""));

	}

	/**
	 * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
	 * cause.
	 */
	static Class classForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	static Class moveMsgClass;
}
