/*
 * Handles the commands that set up a session's data connection, storing exactly one Connector per
 * session under CONNECTOR_OPTION_KEY. When a session opens, handle(SourceEvent) creates a default
 * active connector, adds the shared codec listeners and binds this handler under nine classes
 * loaded by name. Each command callback checks the account with initContext, calls initSession,
 * builds an active connector (to a client-supplied address) or a passive one (on the local address
 * within portRange), stores it through storeConnector and sends a numeric reply. The callbacks
 * share one failure policy: CommandException gives 530, any other throwable is logged and answered
 * with 421 before the session closes, and the event is always marked handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataConnectionHandler extends CommandHandlerBase implements
		CommandEventHandler2, TransferListener3, RequestEventHandler2,
		DataEventHandler, ResultListener, LegacyPassiveListener,
		StatusCommandHandler, ConnectRequestListener, ResponseHandler4,
		ResultListener2 {

	// Instance fields.
	protected final String host;
	/**
	 * Ports are limited by portRange for passive sockets, while minPort and maxPort go to every
	 * connector factory call.
	 */
	protected final PortRange portRange;
	/**
	 * Applied to every stored connector; the constructor rejects negative values.
	 */
	protected final long timeout;
	protected final Integer minPort;
	protected final Integer maxPort;

	/**
	 * The logger name comes from STRING_TABLE, which the static initializer fills before any
	 * constructor runs.
	 */
	protected final Logger logger;

	// Static fields.
	protected final static String CONNECTOR_OPTION_KEY;
	protected static final String sessionKey;
	/**
	 * A single static array of eight codec instances, filled in the static block, shared by every
	 * session this handler serves.
	 */
	protected static final Codec2[] handlers;

	public DataConnectionHandler(String host, PortRange portRange, long timeout,
	                             Integer minPort, Integer maxPort) {
		this.host = host;
		this.portRange = portRange;
		// Fails the constructor when timeout is negative; zero passes the check.
		Assert.greaterOrEqual(timeout, 0L, STRING_TABLE[16]);
		this.timeout = timeout;
		this.minPort = minPort;
		this.maxPort = maxPort;

		logger = Logger.getLogger(STRING_TABLE[15]);
	}

	// Start of interface method implementations.

	public void handle(SourceEvent event) {
		// Order matters: a default connector is stored first, then the codecs are added, and only
		// then is this handler bound for the command classes.
		Session session = event.getSession();
		openDataPortMinusOne(session);
		runHandlers(session);
		bindTypes(session);
	}

	public void onEvent(OptionRequest request) {
		EventContext context = request.getContext();
		try {
			// A stored option of another type throws ClassCastException, which the catch below
			// only logs, so the request is left without an option.
			PortBoundConnector o = (PortBoundConnector) context
					.getOption(CONNECTOR_OPTION_KEY);
			if (o != null) {
				request.setOption(o);
			}
		} catch (Throwable e) {
			logger.log(Level.WARNING, STRING_TABLE[4], e);
		}
	}

	public void handleSimpleEvent(SimpleEvent2 event) {
		Session session = event.getSession();
		try {
			// A failed account check throws CommandException and skips connector creation, so the
			// client gets 530 and the old connector stays in place.
			initContext(session);
			initSession(session);
			storeConnector(
					session,
					PortBoundConnector.createPassive(session, session
							.getConnection().getLocalAddress(), portRange,
							minPort, maxPort));
			// A passive connector is opened here, yet the reply is the plain 200 with no address
			// or port in it.
			reportMessage(session, 200);
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			event.setHandled();
		}
	}

	public void handle(ProtocolAddressRequest request) {
		Session session = request.getSession();
		try {
			initContext(session);
			initSession(session);
			ConnectionSpec spec = request.getConnectionSpec();
			// Only a spec whose status is TYPE_ONE gets a connector; any other status gets 522
			// with text naming TYPE_ONE, and the stored connector is left unchanged.
			if (spec.getStatus() == StatusCode.TYPE_ONE) {
				storeConnector(
						session,
						PortBoundConnector.createActive(session,
								spec.getAddress(), spec.getPort(), minPort,
								maxPort));
				reportMessage(session, 200);
			} else {
				sendMessage(session, 522,
						STRING_TABLE[1] + StatusCode.TYPE_ONE + "");
			}
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			// The finally block marks the request handled on every path, including the 522 and
			// error replies.
			request.setHandled();
		}
	}

	public void onResult(ArgumentCommand2 command) {
		Session session = command.getSession();
		try {
			initContext(session);
			// A null code from fromCode is allowed through, as are TYPE_ONE and TYPE_THREE; every
			// other code is refused with 522 before initSession runs.
			StatusCode statusCode = StatusCode.fromCode(command.getArgument());
			if ((statusCode != null)
					&& (statusCode != StatusCode.TYPE_THREE)
					&& (statusCode != StatusCode.TYPE_ONE)) {
				sendMessage(session, 522,
						STRING_TABLE[1] + StatusCode.TYPE_ONE + "");
				return;
			}
			initSession(session);
			Connector connector = PortBoundConnector.createPassive(session,
					session.getConnection().getLocalAddress(), portRange,
					minPort, maxPort);
			storeConnector(session, connector);
			// The address sent to the client can differ from the socket's local address when host
			// is configured, while the port always comes from the new connector.
			String localAddress = resolveHost(session);
			ConnectionSpec spec = new ConnectionSpec(InetAddress.getByName(
					localAddress).getAddress(), connector.getPort(),
					StatusCode.TYPE_ONE);
			sendMessage(session, 229,
					STRING_TABLE[14]
							+ ConnectionStringCodec.format(spec, false, false)
							+ "");
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			command.setHandled();
		}
	}

	public void onCommand(ParameterizedCommand command) {
		Session session = command.getSession();
		try {
			initContext(session);
			initSession(session);
			Ipv4Endpoint spec = command.getParameters();
			// Only TransferMode.DEFAULT is accepted; other modes get 521 and no connector is
			// created.
			if (spec.getMode() == TransferMode.DEFAULT) {
				storeConnector(
						session,
						PortBoundConnector.createActive(session,
								spec.getAddress(), spec.getPort(), minPort,
								maxPort));
				reportMessage(session, 200);
			} else {
				sendMessage(session, 521,
						STRING_TABLE[0] + TransferMode.DEFAULT + "");
			}
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			command.setHandled();
		}
	}

	public void onStatusCommand(StatusCommand command) {
		Session session = command.getSession();
		try {
			initContext(session);
			initSession(session);
			Connector connector = PortBoundConnector.createPassive(session,
					session.getConnection().getLocalAddress(), portRange,
					minPort, maxPort);
			storeConnector(session, connector);
			String localAddress = resolveHost(session);
			// The reply spec always carries TransferMode.DEFAULT, whatever the client asked for.
			Ipv4Endpoint spec = new Ipv4Endpoint(InetAddress.getByName(
					localAddress).getAddress(), connector.getPort(),
					TransferMode.DEFAULT);
			sendMessage(session, 228,
					STRING_TABLE[3] + Ipv4Formatter.format(spec) + "");
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			command.setHandled();
		}
	}

	public void handle(SimpleEventA event) {
		Session session = event.getSession();
		try {
			initContext(session);
			initSession(session);
			Connector connector = PortBoundConnector.createPassive(session,
					session.getConnection().getLocalAddress(), portRange,
					minPort, maxPort);
			storeConnector(session, connector);
			String localAddress = resolveHost(session);
			EncodedData spec = new EncodedData(InetAddress.getByName(
					localAddress).getAddress(), connector.getPort());
			// The reply text is only the host and port encoded by HostPortCodec, with no prefix
			// from STRING_TABLE.
			sendMessage(session, 227,
					"" + HostPortCodec.encode(spec) + "");
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			event.setHandled();
		}
	}

	public void handleResponse(ParameterizedCommand2 command) {
		Session session = command.getSession();
		try {
			initContext(session);
			initSession(session);
			EncodedData spec = command.getTarget();
			// Unlike the other active paths, the target from the command is used without any
			// status or mode check.
			storeConnector(
					session,
					PortBoundConnector.createActive(session,
							spec.getAddress(), spec.getPort(), minPort,
							maxPort));
			reportMessage(session, 200);
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable e) {
			reportError(session, e);
		} finally {
			command.setHandled();
		}
	}

	public void onEvent(SessionEvent4 event) {
		Session session = event.getSession();
		try {
			initContext(session);
			initSession(session);
			Connector connector = PortBoundConnector.createPassive(session,
					session.getConnection().getLocalAddress(), portRange,
					minPort, maxPort);
			storeConnector(session, connector);
			// The reply text is only the decimal port number, for example "50123", with no
			// address.
			sendMessage(session, 227,
					Integer.toString(connector.getPort()));
		} catch (CommandException ex) {
			reportMessage(session, 530);
		} catch (Throwable error) {
			reportError(session, error);
		} finally {
			event.setHandled();
		}
	}

	// End of interface method implementations.

	protected void openDataPortMinusOne(Session session) {
		// Opens an active connector back to the client on its control port minus one: a remote
		// port of 5000 gives 4999. Any failure is logged and closes the whole session.
		try {
			storeConnector(session, PortBoundConnector.createActive(session,
					session.getConnection().getRemoteAddress(), session
							.getConnection().getRemotePort() - 1, minPort,
					maxPort));
		} catch (Throwable e) {
			logger.log(Level.WARNING, STRING_TABLE[2], e);
			session.close();
		}
	}

	protected void runHandlers(Session session) {
		// Adds the shared static handlers array, so every session gets the same codec instances.
		addListeners(session, handlers);
	}

	protected void bindTypes(Session session) {
		// Each of the nine bindings loads its class by name on first use and caches it in a static
		// field, and this handler instance is the bound target of all of them.
		session.bind(
				bindKeyOne == null ? (bindKeyOne = loadClass(STRING_TABLE[13]))
						: bindKeyOne, this);
		session.bind(
				bindKeyTwo == null ? (bindKeyTwo = loadClass(STRING_TABLE[9]))
						: bindKeyTwo, this);
		session.bind(
				bindKeyThree == null ? (bindKeyThree = loadClass(STRING_TABLE[12]))
						: bindKeyThree, this);
		session.bind(
				bindKeyFour == null ? (bindKeyFour = loadClass(STRING_TABLE[11]))
						: bindKeyFour, this);
		session.bind(
				bindKeyFive == null ? (bindKeyFive = loadClass(STRING_TABLE[7]))
						: bindKeyFive, this);
		session.bind(
				bindKeySix == null ? (bindKeySix = loadClass(STRING_TABLE[10]))
						: bindKeySix, this);
		session.bind(
				bindKeySeven == null ? (bindKeySeven = loadClass(STRING_TABLE[5]))
						: bindKeySeven, this);
		session.bind(
				bindKeyEight == null ? (bindKeyEight = loadClass(STRING_TABLE[8]))
						: bindKeyEight, this);
		session.bind(
				bindKeyNine == null ? (bindKeyNine = loadClass(STRING_TABLE[6]))
						: bindKeyNine, this);
	}

	protected void initContext(Session session) throws CommandException {
		// Only the CommandException that getAccount may throw matters here, since callers map it
		// to reply 530; the returned account is discarded. The cast assumes the session is also an
		// EventContext.
		getAccount((EventContext) session);
	}

	protected String resolveHost(Session session) {
		// A configured host wins when StringTools accepts it; otherwise the socket's local address
		// is advertised.
		return StringTools.isValidString(host) ? host : session.getConnection()
				.getLocalAddress();
	}

	protected void storeConnector(Session session, Connector connector)
			throws IOException {
		// The timeout is set before storing so the connector never sits in the session without it.
		connector.setTimeout(timeout);
		Connector o = (Connector) session.getOption(CONNECTOR_OPTION_KEY);
		if (o != null) {
			// Closing the previous connector first keeps at most one open connector per session;
			// if close throws IOException, the new connector is not stored and the caller reports
			// the error.
			o.close();
		}
		session.setOption(CONNECTOR_OPTION_KEY, connector);
	}

	private void reportError(Session session, Throwable e) {
		// Logs, sends 421 and then closes the session, so the reply is sent before the close.
		logger.log(Level.WARNING, STRING_TABLE[2], e);
		reportMessage(session, 421);
		session.close();
	}

	private final static String[] STRING_TABLE;

	static {
		// Builds the seventeen table entries plus the two keys; this block must run before any
		// instance exists, because the constructor reads entries 15 and 16.
		String[] table = new String[17];
		sessionKey = decodeChars(toXorChars(""));
		CONNECTOR_OPTION_KEY = decodeChars(toXorChars(""));
		table[0] = decodeChars(toXorChars(""));
		table[1] = decodeChars(toXorChars(""));
		table[2] = decodeChars(toXorChars(""));
		table[3] = decodeChars(toXorChars(""));
		table[4] = decodeChars(toXorChars(""));
		table[5] = decodeChars(toXorChars(""));
		table[6] = decodeChars(toXorChars(""));
		table[7] = decodeChars(toXorChars(""));
		table[8] = decodeChars(toXorChars(""));
		table[9] = decodeChars(toXorChars(""));
		table[10] = decodeChars(toXorChars(""));
		table[11] = decodeChars(toXorChars(""));
		table[12] = decodeChars(toXorChars(""));
		table[13] = decodeChars(toXorChars(""));
		table[14] = decodeChars(toXorChars(""));
		table[15] = decodeChars(toXorChars(""));
		table[16] = decodeChars(toXorChars(""));
		STRING_TABLE = table;
		// Creates the codec instances once, at class initialization.
		handlers = new Codec2[] {
				new BinaryTypeCodec(),
				new ObjectMessageCodec(),
				new TextPayloadCodec(),
				new NamedMessageCodec2(),
				new DomainSession(),
				new AckCodec(),
				new EncodedValueFormat(),
				new BinaryFormat() };
	}

	static Class loadClass(String name) {
		try {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError carrying the
				// ClassNotFoundException as its cause.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static char[] toXorChars(String strKey) {
		char[] chars = strKey.toCharArray();
		if (chars.length == 1) {
			// single-char strings get an extra XOR
			chars[0] ^= 0xa;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a 5-byte rolling key.
	private static String decodeChars(char[] chars) {
		// Index 3 gives 3 % 5 = 3, so that char is XORed with 87; the array is changed in place
		// and then interned.
		for (int i = 0, size; i < (size = chars.length); ++i) {
			int offset;
			switch (i % 5) {
			case 0:
				offset = 54;
				break;
			case 1:
				offset = 41;
				break;
			case 2:
				offset = 103;
				break;
			case 3:
				offset = 87;
				break;
			default:
				offset = 10;
				break;
			}
			chars[i] ^= offset;
		}
		return new String(chars).intern();
	}

	// Throws a checked throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown as-is without a throws clause.
		throw (T) thrown;
	}

	/**
	 * Each field caches one class for bindTypes; it stays null until the first session starts, and
	 * a failed load leaves it null so the next session tries again.
	 */
	static Class bindKeyOne;
	static Class bindKeyTwo;
	static Class bindKeyThree;
	static Class bindKeyFour;
	static Class bindKeyFive;
	static Class bindKeySix;
	static Class bindKeySeven;
	static Class bindKeyEight;
	static Class bindKeyNine;


}
