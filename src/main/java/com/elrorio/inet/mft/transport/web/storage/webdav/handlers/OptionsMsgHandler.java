/*
 * Answers WebDAV OPTIONS by adding three headers for the resolved path. The first is a DAV header
 * with a fixed value and the second an Allow header from getAllowedMethods for that file. The
 * third header's value is the DAV_HEADER constant itself. No status is set, so the servlet default
 * of 200 applies; a failure yields 500, and the message is marked handled either way.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {


	/**
	 * All three header constants and the three lookup strings are built during class
	 * initialization.
	 */
	private static final String MS_AUTHOR_VIA_HEADER = decode(prepare("")), DAV_HEADER = decode(prepare("")), ALLOW_HEADER = decode(prepare("")), strings[] = new String[3];

	public void handle(SourceEvent sourceEvent) {
		Session session = sourceEvent.getSource();
		// strings[0] names the message class, and strings[1] is the option key.
		session.setOption(strings[1], optionsMsgClass == null ? (optionsMsgClass = classForName(strings[0])) : optionsMsgClass);
		session.bind(optionsMsgClass == null ? (optionsMsgClass = classForName(strings[0])) : optionsMsgClass, this);
	}

	public void handle(OptionsMsg message) {
		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();
		try {
			String path = getRelativePath(request);
			VirtualFile file = resolvePath(path, message.getSession());
			// addHeader appends rather than replaces, so a header already present keeps its
			// earlier value alongside this one.
			response.addHeader(DAV_HEADER, strings[2]);
			response.addHeader(ALLOW_HEADER, getAllowedMethods(file));
			response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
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
		// One-character inputs are XORed with 0x1B here and with 0x11 in decode, a net 0x0A.
		chars[0] = (char) (chars[0] ^ 0x1B);
	}

	return chars;
}

// Decodes an XOR-obfuscated string in place.
private static String decode(char[] cha) {

	int length = cha.length;
	for (int i = 0; i < length; i++) {

		// The keys repeat every five positions, and the array passed in is modified before being
		// interned.
		switch (i % 5) {
		case 0:
			cha[i] = (char) (cha[i] ^ 0x11);
			break;
		case 1:
			cha[i] = (char) (cha[i] ^ 0x63);
			break;
		case 2:
			cha[i] = (char) (cha[i] ^ 0x19);
			break;
		case 3:
			cha[i] = (char) (cha[i] ^ 0x66);
			break;
		default:
			cha[i] = (char) (cha[i] ^ 0x1B);
			break;
		}

	}

	return new String(cha).intern();
}

static {
strings[0] = decode(prepare(""));
strings[1] = decode(prepare(""));
strings[2] = decode(prepare(""));
}

	/**
	 * A class that cannot be found surfaces as an unchecked NoClassDefFoundError with the original
	 * exception as cause.
	 */
	static Class classForName(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
static Class optionsMsgClass;
}
