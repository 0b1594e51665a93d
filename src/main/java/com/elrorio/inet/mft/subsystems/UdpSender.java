/*
 * Sends log entries as UDP datagrams to one fixed host and port. Each sendMessage overload builds
 * a LogEntry, stamps it with the local host name and passes it, with this sender and its tag, to
 * LogEntry.write. sendBytes connects the socket if needed, sends at most MAX_PACKET_SIZE bytes and
 * then disconnects. destroy, which finalize also runs, disconnects and closes the socket.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Destroyable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

class UdpSender implements Destroyable {

	/**
	 * Upper bound on bytes per datagram; longer payloads are cut, e.g. a 1500-byte payload sends
	 * only its first 1024 bytes.
	 */
	public static final int MAX_PACKET_SIZE = 1024;

	private static final String defaultTag = decode(encode(""));

	private final InetSocketAddress address;
	private final DatagramSocket socket;
	private final String localHost;
	private final String tag;

	UdpSender(String host, int port) throws Exception {
		// Uses the class's default tag.
		this(host, port, defaultTag);
	}

	UdpSender(String host, int port, String tag) throws Exception {
		address = new InetSocketAddress(host, port);
		// Resolved once at construction; if the local host lookup fails, the constructor throws.
		localHost = InetAddress.getLocalHost().getHostName();
		this.tag = tag;
		socket = new DatagramSocket();
		socket.connect(address);
	}

	public String getHost() {
		return address.getHostName();
	}

	public int getPort() {
		return address.getPort();
	}

	public void destroy() {
		socket.disconnect();
		socket.close();
	}

	public void sendMessage(MessageSeverity severity, String message) throws Exception {
		dispatch(new LogEntry(severity, message));
	}

	public void sendMessage(MessageCategory category, MessageSeverity severity, String title,
							String message) throws Exception {
		dispatch(new LogEntry(category, severity, title, message));
	}

	public void sendMessage(MessageCategory category, MessageSeverity severity, String title,
		String message, int errorCode) throws Exception {
		// The error code is boxed so it can be passed to LogEntry as an object.
		dispatch(new LogEntry(category, severity, title, message, new Integer(errorCode)));
	}

	protected void finalize() throws Throwable {
		// Closes the socket if the sender is garbage-collected without destroy having been called.
		destroy();
		super.finalize();
	}

	protected void sendBytes(byte[] bytes) throws Exception {
		// Every send ends with a disconnect, so after the first send each call reconnects here
		// first.
		if (!socket.isConnected())  // lazily resurrect connection
			socket.connect(address);
		try {
			socket.send(new DatagramPacket(bytes, Math.min(MAX_PACKET_SIZE, bytes.length)));
		} finally {
			// Disconnects even when the send fails, so the next call starts by reconnecting.
			socket.disconnect();
		}
	}

	private void dispatch(LogEntry entry) throws Exception {
		// The local host name resolved at construction is set on each entry before it is written.
		entry.setTag(localHost);
		entry.write(tag, this);
	}

    // XOR-based decoding of the obfuscated string constants
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 18);
        return chars;
    }

    private static String decode(char[] chars) {
        Integer len = chars.length;
        // Each character is XORed with one of five keys picked by its index modulo five; the
        // result is interned.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 56 :
                                i % 5 == 1 ? 100 :
                                i % 5 == 2 ? 91 :
                                i % 5 == 3 ? 106 : 18);
        return new String(chars).intern();
    }
}
