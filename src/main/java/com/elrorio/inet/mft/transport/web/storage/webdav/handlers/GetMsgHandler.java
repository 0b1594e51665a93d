/*
 * Serves WebDAV HEAD and GET requests against the session's virtual file system. When a session
 * starts, handle(SourceEvent) binds this one instance to both message classes, whose Class objects
 * are loaded by name once and cached in static fields. A GET on a directory writes a plain-text
 * list of entry names. A GET on a file sets date, length and content-type headers, starts at an
 * offset read from a request header, and streams the bytes between two dispatched events. Both
 * request handlers mark the message handled whatever the outcome.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.StreamCompressor;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.MkdirEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

	/**
	 * The prefix is built by its initializer and the array entries by the static block below, so
	 * all of them exist before any handler method runs.
	 */
	private static final String RANGE_PREFIX = decode(prepare("")), strings[] = new String[8];

	/**
	 * Each registration pairs setOption with bind for the same class. The ternary loads the class
	 * only on first use and reuses the cached static afterwards.
	 */
	public void handle(SourceEvent sourceEvent) {
		Session session = sourceEvent.getSource();
		session.setOption(strings[4], headMsgClass == null ? (headMsgClass = classForName(strings[3])) : headMsgClass);
		session.bind(headMsgClass == null ? (headMsgClass = classForName(strings[3])) : headMsgClass, this);
		session.setOption(strings[2], getMsgClass == null ? (getMsgClass = classForName(strings[1])) : getMsgClass);
		session.bind(getMsgClass == null ? (getMsgClass = classForName(strings[1])) : getMsgClass, this);
	}

	public void handle(HeadMsg message) {
		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();
		// Any failure while resolving the path or reading metadata becomes a 500, and the finally
		// block still marks the message handled.
		try {
			String path = getRelativePath(request);
			VirtualFile file = resolvePath(path, message.getSession());
			// Directories and collection-resource paths get only the 200 status, with no file
			// headers.
			if (file.exists()) {
				if ((file.isDirectory()) || (isCollectionResourcesPath(path))) {
				} else {
					setupFileHeaders(file, request, response);
				}
				response.setStatus(HttpServletResponse.SC_OK);
				if (AbstractMessageHandler.devMode) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
				}
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
			}
		} catch (Exception e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			message.setHandled();
		}
	}

	public void handle(GetMsg message) {

		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();

		String path = getRelativePath(request);
		Session session = message.getSession();

		// The labeled block lets each successful branch jump straight to setHandled, skipping the
		// not-found responses further down.
		respond: {
			try {
				VirtualFile file = resolvePath(path, session);

				if (file.exists()) {
					if (file.isDirectory()) {
						writeDirListing(getDirListing(path, session, request), response);
						response.setStatus(HttpServletResponse.SC_OK);
						if (!AbstractMessageHandler.devMode) {
							break respond;
						}
					}
					if (!isCollectionResourcesPath(path)) {
						// A malformed number here throws NumberFormatException, which the generic
						// catch turns into a 500 before any header is written.
						long offset = getOffsetValue(request);
						setupFileHeaders(file, request, response);
						// Example: a 1000-byte file with offset 200 gives "bytes 200-999/1000" and
						// a length of 800. Because setHeader replaces an earlier value of the same
						// name, this length overrides a full-size value under that name.
						if (offset > 0) {
							long total = file.getLength();
							response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
							response.setHeader("Content-Range", "bytes " + offset + "-" + (total - 1) + "/" + total);
							response.setHeader("Content-Length", String.valueOf(total - offset));
						}
						writeFileBody(file, response, session, offset);
						response.setStatus(offset > 0 ? HttpServletResponse.SC_PARTIAL_CONTENT : HttpServletResponse.SC_OK);
						if (!AbstractMessageHandler.devMode) {
							break respond;
						}
					}
					response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
					if (AbstractMessageHandler.devMode) {
						response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
					}
				} else {
					response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
				}
			} catch (HandleException e) {
				sendError(response, HttpServletResponse.SC_FORBIDDEN);
			} catch (Exception e) {
				sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
		message.setHandled();
	}

	/**
	 * Returns the leading number after the prefix. It returns 0 when the header is missing, blank
	 * or lacks the prefix, so a plain request is served from the start.
	 */
	private long getOffsetValue(HttpServletRequest request) {
		String range = request.getHeader(strings[0]);
		if ((StringTools.isValidString(range)) && (range.startsWith(RANGE_PREFIX))) {
			String length = range.substring(RANGE_PREFIX.length());
			if (StringTools.isValidString(length)) {
				int pos = length.indexOf("");
				if (pos != -1) {
					return Long.parseLong(length.substring(0, pos));
				}
				return 0L;
			}
			return 0L;
		}
		return 0L;
	}

	private boolean isCollectionResourcesPath(String path) {
		return (path.endsWith("")) || (path.endsWith(""));
	}

	/**
	 * The MIME type is looked up by the file's internal path, and the content type stays unset
	 * when the container has no mapping. request.getSession() creates an HTTP session if none
	 * exists.
	 */
	private void setupFileHeaders(VirtualFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setDateHeader(strings[6], file.getModificationTime());
		response.setHeader(strings[7], String.valueOf(file.getLength()));
		String type = request.getSession().getServletContext().getMimeType(file.getInternalPath());
		if (type != null) {
			response.setContentType(type);
		}
	}

	private void writeFileBody(VirtualFile file, HttpServletResponse response, Session session, long offset) throws IOException, HandleException, PermissionException {
		InputStream input = null;
		OutputStream output = null;
		try {
			// The stream is opened at the offset, so only the tail of the file is sent.
			input = getFileContent(file, session, offset);
			output = response.getOutputStream();
			Transfer transfer = new StreamCompressor();
			DownloadListener listener = new DownloadListener(session, getAccount(session), file);
			// This event goes out before any byte is copied. The event after send reports the
			// listener's byte count and whether it recorded no error.
			new MkdirEvent(session, getAccount(session), file).dispatch();
			transfer.send(input, output, listener);
			new OffsetEvent(session, getAccount(session), file, listener.getTotalBytes(), listener.getError() == null).dispatch();
			output.flush();
		} finally {
			IOTools.close(input);
			IOTools.close(output);
		}
	}

	private void writeDirListing(FileInfo[] listing, HttpServletResponse response) throws IOException {
		boolean newLine = AbstractMessageHandler.devMode;
		// The buffer starts with a fixed string and gets one name per line, so an empty listing
		// yields only that string. In devMode the loop stops after the first entry.
		StringBuffer buffer = new StringBuffer(strings[5]);
		for (int i = 0; i < listing.length; i++) {
			buffer.append(listing[i].getName()).append("\n");
			if (newLine) {
				break;
			}
		}
		OutputStream output = null;
		try {
			output = response.getOutputStream();
			// getBytes() without an argument uses the platform default charset.
			output.write(buffer.toString().getBytes());
			output.flush();
		} finally {
			IOTools.close(output);
		}
	}

// Prepares an encoded string for decoding; single characters get an extra XOR.
private static char[] prepare(String str) {
	// For a one-character input, this XOR combines with decode's position-0 key: the character is
	// XORed with 0x43 and then 0x53, a net 0x10.
	char[] chars = str.toCharArray();

	if (chars.length == 1) {
		chars[0] = (char) (chars[0] ^ 0x43);
	}

	return chars;
}

// Decodes an XOR-obfuscated string in place.
private static String decode(char[] cha) {

	int length = cha.length;
	// Each position is XORed with one of five keys chosen by i % 5. XOR undoes itself, so running
	// the same keys twice restores the input.
	for (int i = 0; i < length; i++) {

		switch (i % 5) {
		case 0:
			cha[i] = (char) (cha[i] ^ 0x53);
			break;
		case 1:
			cha[i] = (char) (cha[i] ^ 0x68);
			break;
		case 2:
			cha[i] = (char) (cha[i] ^ 0x17);
			break;
		case 3:
			cha[i] = (char) (cha[i] ^ 0x53);
			break;
		default:
			cha[i] = (char) (cha[i] ^ 0x43);
			break;
		}

	}

	// Interning makes equal results share one String instance.
	return new String(cha).intern();
}

static {
// Usage fixes the roles by index: 0 is a request header name, 1 and 3 are class names, 2 and 4 are
// option keys, 5 starts the listing, and 6 and 7 are the date and length header names.
strings[0] = decode(prepare(""));
strings[1] = decode(prepare(""));
strings[2] = decode(prepare(""));
strings[3] = decode(prepare(""));
strings[4] = decode(prepare(""));
strings[5] = decode(prepare(""));
strings[6] = decode(prepare(""));
strings[7] = decode(prepare(""));
}

/**
 * Turns the checked ClassNotFoundException into an unchecked error, so registration needs no
 * throws clause.
 */
static Class classForName(String string) {
	try {
		return Class.forName(string);
	} catch (ClassNotFoundException e) {
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
}
/**
 * These caches are unsynchronized, so concurrent first use may call Class.forName more than once.
 */
static Class headMsgClass;
static Class getMsgClass;
}
