/*
 * Sends one request at a time over a fresh socket and returns the response body with its status
 * code and text. send stores the request in currentRequest, then picks sendSimple or sendChunked
 * by comparing the method with two table strings. Both write the request line, a separator and the
 * body, read a status line and then everything until the server closes, and always disconnect.
 * connect and disconnect read currentRequest, so it must be set before either runs. Listeners get
 * a line event after connecting, progress events as bytes move and a message event on disconnect,
 * each dispatched to a snapshot of the listener list.
 */
package com.elrorio.inet.chunked;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class RequestClient implements Serializable {
	/**
	 * Milliseconds passed to the socket factory and, when positive, also applied as the socket
	 * read timeout.
	 */
	protected int timeout;
	protected transient Vector listeners;
	/**
	 * Request being served; set by send and read by connect and disconnect.
	 */
	protected Request2 currentRequest;
	protected transient Socket socket;
	protected transient InputStream input;
	protected transient OutputStream output;
	protected boolean logEnabled;
	private transient PrintStream logStream;
	/**
	 * Bytes per write in sendChunked; must be positive, or the write loop never advances.
	 */
	private int chunkSize;
	/**
	 * Size of the buffer used to read the response.
	 */
	private int bufferSize;
	private static final int DEFAULT_PORT = 1080;
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;
	private String proxyType;

	private static final String DEFAULT_HOST;

	/**
	 * Defaults are 1024-byte chunks and buffer, no proxy host, port DEFAULT_PORT, type
	 * DEFAULT_HOST, and logging to standard output but switched off. Construction fails with a
	 * RuntimeException carrying the checker's messages when it reports invalid.
	 */
	public RequestClient() {
		this.listeners = new Vector();
		this.logStream = System.out;
		this.chunkSize = 1024;
		this.bufferSize = 1024;
		this.proxyHost = null;
		this.proxyPort = DEFAULT_PORT;
		this.proxyUser = null;
		this.proxyPassword = null;
		this.proxyType = DEFAULT_HOST;

		LicenseChecker checker = new LicenseChecker();
		if (!checker.isValid()) {
			throw new RuntimeException(checker.getMessages());
		}
	}

	protected void connect() throws IOException {
		int flag = ProtocolException.debugFlag;
		synchronized (this) {
			URLParser parser = new URLParser(this.currentRequest.getUrl());
			String host = parser.getHost();
			int port = parser.getPort();
			// A URL without a port falls back to 80.
			if (port == -1) {
				port = 80;
			}
			connection: {
				// A host set on the request overrides the URL's host and port; otherwise the URL's
				// own are used.
				if (this.currentRequest.getHost() == null) {
					// Without a proxy host the plain socket call is used; with one, all proxy
					// fields are passed along.
					if (this.proxyHost == null) {
						this.socket = TimedSocket.getSocket(host, port, this.timeout);
						if (flag != 0) {
							this.socket = TimedSocket.getSocket(host, port, this.timeout, this.proxyHost, this.proxyPort,
									this.proxyUser, this.proxyPassword, this.proxyType);
						}
					} else {
						this.socket = TimedSocket.getSocket(host, port, this.timeout, this.proxyHost, this.proxyPort,
								this.proxyUser, this.proxyPassword, this.proxyType);
					}
					if (this.timeout > 0) {
						this.socket.setSoTimeout(this.timeout);
					}
					// Streams are taken after the timeout is set and are used by the send methods
					// until disconnect.
					this.output = this.socket.getOutputStream();
					this.input = this.socket.getInputStream();
					if (flag == 0) {
						break connection;
					}
				}
				if (this.proxyHost == null) {
					this.socket = TimedSocket.getSocket(this.currentRequest.getHost(), this.currentRequest.getPort(),
							this.timeout);
					if (flag != 0) {
						this.socket = TimedSocket.getSocket(this.currentRequest.getHost(), this.currentRequest.getPort(),
								this.timeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword,
								this.proxyType);
					}
				} else {
					this.socket = TimedSocket.getSocket(this.currentRequest.getHost(), this.currentRequest.getPort(),
							this.timeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword,
							this.proxyType);
				}
				if (this.timeout > 0) {
					this.socket.setSoTimeout(this.timeout);
				}
				this.output = this.socket.getOutputStream();
				this.input = this.socket.getInputStream();
			}

			// Fired only after the socket and both streams are ready.
			this.fireLine(this.currentRequest.getUrl());
		}
	}

	protected void disconnect() {
		synchronized (this) {
			try {
				// A failed close clears the field while a successful one leaves the closed socket
				// in place; the message event fires either way.
				this.socket.close();
			} catch (Exception e) {
				this.socket = null;
			} finally {
				this.fireMessage(this.currentRequest.getUrl());
			}
		}
	}

	public synchronized void addListener(ClientListener listener) {
		this.listeners.addElement(listener);
	}

	public synchronized void removeListener(ClientListener listener) {
		this.listeners.removeElement(listener);
	}

	protected void fireLine(String url) {
		int flag = ProtocolException.debugFlag;
		Vector targets = new Vector();
		LineEvent event = new LineEvent(this, url);
		synchronized (this) {
			// The copy is taken under the lock and listeners are called outside it, so a listener
			// may add or remove listeners without disturbing this loop.
			targets = (Vector) this.listeners.clone();
		}
		for (int index = 0; index < targets.size(); ++index) {
			((ClientListener) targets.elementAt(index)).onLine(event);
			if (flag != 0) {
				break;
			}
		}
	}

	/**
	 * Direction 1 marks bytes sent and 0 bytes received; bytes is the running total, not the
	 * increment.
	 */
	protected void fireProgress(String url, long bytes, int direction) {
		int flag = ProtocolException.debugFlag;
		Vector targets = new Vector();
		ProgressEvent event = new ProgressEvent(this, url, bytes, direction);
		synchronized (this) {
			targets = (Vector) this.listeners.clone();
		}
		for (int index = 0; index < targets.size(); ++index) {
			((ClientListener) targets.elementAt(index)).onProgress(event);
			if (flag != 0) {
				break;
			}
		}
	}

	protected void fireMessage(String url) {
		int flag = ProtocolException.debugFlag;
		Vector targets = new Vector();
		MessageEvent event = new MessageEvent(this, url);
		synchronized (this) {
			targets = (Vector) this.listeners.clone();
		}
		for (int index = 0; index < targets.size(); ++index) {
			((ClientListener) targets.elementAt(index)).onMessage(event);
			if (flag != 0) {
				break;
			}
		}
	}

	protected Response sendChunked(Request2 request) throws ProtocolException {
		int flag = ProtocolException.debugFlag;
		Object ignored = null;
		try {
			this.connect();

			StringBuffer sb = new StringBuffer();
			// Request line and separator go out in one write, unlike sendSimple, which logs the
			// line and writes them separately.
			sb.append(request.buildRequestLine()).append(encodedStrings[2]);
			String header = sb.toString();
			this.output.write(header.getBytes());
			byte[] body = request.toBytes();
			int offset = 0;
			int length = body.length;
			// Pieces are written back to back, so the bytes sent equal the body and the split only
			// paces progress events: a 2500-byte body with chunkSize 1024 is written as 1024, 1024
			// and 452, reporting 1024, 2048 and 2500.
			while (offset < length) {
				if (length - offset >= this.chunkSize) {
					this.output.write(body, offset, this.chunkSize);
					offset += this.chunkSize;
					this.fireProgress(request.getUrl(), (long) offset, 1);
					if (flag == 0) {
						continue;
					}
					Event.eventToggle = !Event.eventToggle;
				}
				this.output.write(body, offset, length - offset);
				offset += length - offset;
				this.fireProgress(request.getUrl(), (long) offset, 1);
				if (flag != 0) {
					break;
				}
			}
			this.output.flush();
			ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(this.input);
			// The status line is read through a LineReader on the same stream before the raw loop
			// takes the rest.
			String status = lineReader.readLine();
			this.log(encodedStrings[7]);
			this.log(status);
			byte[] buffer = new byte[this.bufferSize];
			int read = 0;
			long total = 0L;
			// Reads until end of stream, so this returns only when the server closes the
			// connection or a set timeout expires; no length is consulted.
			while ((read = this.input.read(buffer)) != -1) {
				responseStream.write(buffer, 0, read);
				total += (long) read;
				this.fireProgress(request.getUrl(), total, 0);
				if (flag != 0) {
					break;
				}
			}
			body = responseStream.toByteArray();
			this.log(encodedStrings[5]);
			this.log(new String(body));
			Response response = new Response(body);
			this.log(encodedStrings[4]);
			// The status code goes to setSize and the status text to setName; the log lines
			// between steps appear only when logging is on.
			response.setSize(parseStatusCode(status));
			this.log(encodedStrings[6]);
			response.setName(parseStatusText(status));
			this.log(encodedStrings[3]);
			return response;
		} catch (Exception e) {
			throw new ProtocolException(e.getMessage(), e);
		} finally {
			this.disconnect();
		}
	}

	/**
	 * Same exchange as sendChunked, but line, separator and body go out as three whole writes and
	 * only the request line is logged.
	 */
	protected Response sendSimple(Request2 request) throws ProtocolException {
		int flag = ProtocolException.debugFlag;
		Object ignored = null;
		Response response;
		try {
			this.connect();
			String requestLine = request.buildRequestLine();
			this.log(requestLine);
			this.output.write(requestLine.getBytes());
			this.output.write(encodedStrings[2].getBytes());
			this.output.write(request.toBytes());
			this.output.flush();
			ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(this.input);
			String status = lineReader.readLine();
			byte[] buffer = new byte[this.bufferSize];
			int read = 0;
			long total = 0L;
			while ((read = this.input.read(buffer)) != -1) {
				responseStream.write(buffer, 0, read);
				total += (long) read;
				this.fireProgress(request.getUrl(), total, 0);
				if (flag != 0) {
					break;
				}
			}
			response = new Response(responseStream.toByteArray());
			response.setSize(parseStatusCode(status));
			response.setName(parseStatusText(status));
		} catch (Exception e) {
			throw new ProtocolException(e.getMessage(), e);
		} finally {
			this.disconnect();
		}
		if (Event.eventToggle) {
			flag++;
			ProtocolException.debugFlag = flag;
		}
		return response;
	}

	/**
	 * Takes the second space-separated token as an integer: "HTTP/1.1 200 OK" gives 200. Null
	 * gives -1; a line with one token or a non-number throws, which the send methods wrap in
	 * ProtocolException.
	 */
	private static int parseStatusCode(String statusLine) {
		int code = -1;
		if (statusLine != null) {
			StringTokenizer tokenizer = new StringTokenizer(statusLine, " ");
			String token = tokenizer.nextToken();
			token = tokenizer.nextToken();
			code = Integer.parseInt(token);
		}
		return code;
	}

	/**
	 * Null gives null; any exception while tokenizing is swallowed and the last value assigned to
	 * text is returned.
	 */
	private static String parseStatusText(String statusLine) {
		String text = null;
		try {
			if (statusLine != null) {
				StringTokenizer tokenizer = new StringTokenizer(statusLine, " ");
				text = tokenizer.nextToken();
				StringTokenizer innerTokenizer = new StringTokenizer(text, "");
				innerTokenizer.nextToken();
				text = innerTokenizer.nextToken();
			}
		} catch (Exception e) {
			;
		}
		return text;
	}

	/**
	 * Synchronized so concurrent calls cannot replace currentRequest mid-exchange; method names
	 * are compared case-sensitively, and a method matching neither entry is sent the simple way.
	 */
	public Response send(Request2 request) throws ProtocolException {
		synchronized (this) {
			this.currentRequest = request;
			if (request.getMethod().equals(encodedStrings[1])) {
				return this.sendSimple(request);
			}
			if (request.getMethod().equals(encodedStrings[0])) {
				return this.sendChunked(request);
			}
			return this.sendSimple(request);
		}
	}

	/**
	 * The file is created or truncated and receives the decoded data, not the raw body; a
	 * ProtocolException from send is wrapped again.
	 */
	public Response saveResponse(Request2 request, File file) throws ProtocolException {
		synchronized (this) {
			Object ignored = null;
			try {
				Response response = this.send(request);
				FileOutputStream stream = new FileOutputStream(file);
				stream.write(response.getDecodedData());
				stream.close();
				return response;
			} catch (Exception e) {
				throw new ProtocolException(e.getMessage(), e);
			}
		}
	}

	private void log(String text) {
		if (this.logEnabled) {
			this.logStream.println(text);
		}
	}

	public PrintStream getLogStream() {
		return this.logStream;
	}

	public void setLogStream(PrintStream logStream) {
		this.logStream = logStream;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	public boolean isLogEnabled() {
		return this.logEnabled;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public int getChunkSize() {
		return this.chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setProxyCredentials(String user, String password) {
		this.proxyUser = user;
		this.proxyPassword = password;
	}

	public void setProxy(String host, int port) {
		this.proxyHost = host;
		this.proxyPort = port;
	}

	public void setProxyType(String type) {
		this.proxyType = type;
	}

	public String getProxyHost() {
		return this.proxyHost;
	}

	public int getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * Returns the user agent the current request names in its own header, or null.
	 */
	public String getUserAgent() {
		return this.currentRequest == null ? null : this.currentRequest.getHeaderValue("User-Agent");
	}

	/**
	 * Restores the proxy fields to the constructor's values; timeout, sizes and logging stay
	 * unchanged.
	 */
	public void reset() {
		this.setProxyCredentials((String) null, (String) null);
		this.setProxy((String) null, DEFAULT_PORT);
		this.setProxyType(DEFAULT_HOST);
	}

	private static final String[] encodedStrings;

	static {
		// Built with the same helpers as the table below, before any constructor can read it.
		DEFAULT_HOST = decodeString(prepareChars(""));

		// Eight slots: 0 and 1 choose the sending method, 2 is the separator after the request
		// line, 3 to 7 are log labels.
		byte count = 8;
		String[] strings = new String[count];
		byte index = 0;
		String source = "";
		char[] chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 1;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 2;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 3;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 4;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 5;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 6;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);
		index = 7;
		source = "";
		chars = prepareChars(source);
		strings[index] = decodeString(chars);

		encodedStrings = strings;
	}

	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		if (length == 1) {
			// strings shorter than two characters get an extra mask on the first character
			char first = chars[0];
			first ^= 70;
			chars[0] = first;
		}
		return chars;
	}

	/**
	 * Each char is XORed with the key for its index modulo 5 and the result interned; this class
	 * uses its own five keys.
	 */
	private static String decodeString(char[] input) {
		char key;
		int index = 0;
		char[] chars = input;
		int length = chars.length;
		while (length > index) {
			int slot = index % 5;
			switch (slot) {
			default:
				key = 'F';
				break;
			case 1:
				key = '\001';
				break;
			case 0:
				key = '\r';
				break;
			case 3:
				key = 'X';
				break;
			case 2:
				key = '0';
			}
			char value = chars[index];

			value = (char) (value ^ key);
			chars[index] = value;
			index++;
		}
		String decoded = new String(chars);
		return decoded.intern();
	}

}
