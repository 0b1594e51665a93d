/*
 * Represents a manager message that asks for a resource descriptor to be stored under a domain
 * name. A sender calls createOutgoing, which fetches a new message id from the session and builds
 * the message. The nested Assembler writes the message to a stream and rebuilds it on the
 * receiving side, reading fields in the same order they were written. accept passes the message to
 * a StoreResourceMsg.Handler, so whoever receives it must implement that interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg extends ManagerMsg {

	/**
	 * Set once in the constructor and never null. The Assembler writes it first on the wire.
	 */
	private final String domainName;
	private final ResourceDescriptor descriptor;

	/**
	 * Cache shared with Assembler.getMessageClass. It stays null until the first lookup fills it
	 * in, and later lookups reuse the stored Class.
	 */
	static Class messageClass;

	/**
	 * Both entries are decoded once, when the class is initialised. Entry 0 is the message name
	 * returned by getName, and entry 1 is the prefix used by getParametersString.
	 */
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	/**
	 * Runs a GetIdRequest on the session before building the message, so each outgoing message
	 * gets a fresh id. Incoming messages use the public constructor with the id read from the
	 * stream.
	 */
	public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor descriptor) {
		return new StoreResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
	}

	/**
	 * A null domain name or descriptor is rejected by Assert.notNull before the field is assigned.
	 */
	public StoreResourceMsg(Session session, long id, String domainName, ResourceDescriptor descriptor) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getDomainName() {
		return domainName;
	}

	public ResourceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getName() {
		return STRINGS[0];
	}

	public String getParametersString() {
		// Appends the decimal id to the decoded prefix. For example, id 42 gives the prefix
		// followed by "42"; neither field is included.
		return new StringBuffer().append(STRINGS[1]).append(id).toString();
	}

	/**
	 * The cast requires the handler to implement StoreResourceMsg.Handler; any other EventHandler
	 * raises ClassCastException here.
	 */
	protected void accept(EventHandler handler) {
		((StoreResourceMsg.Handler) handler).handle(this);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the original as its cause, so getMessageClass needs no throws clause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] prepare(String s) {
		// Only a one-character input has its character XORed with 8 here. Empty or longer strings
		// pass to decode unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, so key
			// 113 applies. XOR is its own inverse, so applying the same cycle again restores the
			// input.
			switch (i % 5) {
				case 0:
					key = 127;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler {

		private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

		public int getMessageType() {
			// Fixed type number that identifies this message kind to the assembler framework.
			return 60;
		}

		public Class getMessageClass() {
			// Loads the class by its decoded name on first use and stores it in the outer class's
			// static field.
			return StoreResourceMsg.messageClass == null
					? (StoreResourceMsg.messageClass = StoreResourceMsg.classForName(STRINGS[0]))
					: StoreResourceMsg.messageClass;
		}

		public void store(ManagerMsg msg, OutputStream out) throws IOException {
			StoreResourceMsg m = (StoreResourceMsg)msg;
			// Writes the domain name, then the descriptor. restore must read in exactly this order
			// and with the same encoding argument, STRINGS[1], or the stream is misread.
			ByteBlock.writeEncodedString(m.getDomainName(), STRINGS[1], out);
			XmlObjectAssembler.store(m.getDescriptor(), out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
			// The id comes from the caller rather than a new GetIdRequest, so the rebuilt message
			// keeps the sender's id.
			String domainName = ByteBlock.readEncodedString(in, STRINGS[1]);
			ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(in);
			return new StoreResourceMsg(session, id, domainName, descriptor);
		}

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x55;
			}
			return chars;
		}

		// Strings are stored XOR-masked and decoded on class load.
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 88;
						break;
					case 1:
						key = 81;
						break;
					case 2:
						key = 85;
						break;
					case 3:
						key = 64;
						break;
					default:
						key = 85;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	/**
	 * Callback target for accept. Implementers receive the typed message instead of a raw
	 * ManagerMsg.
	 */
	public interface Handler extends EventHandler {

	    void handle(StoreResourceMsg storeResourceMsg);
	}
}
