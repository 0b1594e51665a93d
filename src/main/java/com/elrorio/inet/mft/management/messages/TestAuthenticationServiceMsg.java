/*
 * Represents a manager message that asks for an authentication service, described by a
 * ServiceDescriptor, to be tested with a login and password. createOutgoing fetches a fresh id
 * from the session. The nested Assembler serialises the descriptor as an XML object, followed by
 * the login and the password as encoded strings, and restore reads the three values back in that
 * order. accept hands the message to a TestAuthenticationServiceMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg extends ManagerMsg {

	private final ServiceDescriptor descriptor;
	/**
	 * login and password are both required. The Assembler writes them one after the other with the
	 * same encoding argument.
	 */
	private final String login;
	private final String password;

	/**
	 * Cache for the message Class, filled lazily by the Assembler.
	 */
	static Class messageClass;

	/**
	 * Decoded during class initialisation. Index 0 feeds getName and index 1 feeds
	 * getParametersString.
	 */
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	public static TestAuthenticationServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor, String login, String password) {
		// Outgoing messages get their id from a GetIdRequest fired on the session. Incoming ones
		// take it from the stream through the constructor.
		return new TestAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor, login, password);
	}

	/**
	 * Each argument is checked by Assert.notNull before assignment, in the order descriptor,
	 * login, password.
	 */
	public TestAuthenticationServiceMsg(Session session, long id, ServiceDescriptor descriptor, String login, String password) {
		super(session, id);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		Assert.notNull(login);
		this.login = login;
		Assert.notNull(password);
		this.password = password;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return STRINGS[0];
	}

	public String getParametersString() {
		// Holds only the prefix and the id. The login and password never appear in this text.
		return new StringBuffer().append(STRINGS[1]).append(id).toString();
	}

	protected void accept(EventHandler handler) {
		((TestAuthenticationServiceMsg.Handler) handler).handle(this);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Wraps the checked lookup failure in NoClassDefFoundError, keeping the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is XORed with 0x60 here. Longer or empty strings go to decode
		// as they are.
		if (chars.length == 1) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with period 5. For example, index 4 uses the default key 96, and
			// index 9 uses it again.
			switch (i % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler {

		private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

		public int getMessageType() {
			// Type number 120 identifies this message kind to the assembler framework.
			return 120;
		}

		public Class getMessageClass() {
			// Resolves the class from entry 0 on first use and keeps it in the outer static field.
			return TestAuthenticationServiceMsg.messageClass == null
					? (TestAuthenticationServiceMsg.messageClass = TestAuthenticationServiceMsg.classForName(STRINGS[0]))
					: TestAuthenticationServiceMsg.messageClass;
		}

		public void store(ManagerMsg msg, OutputStream out) throws IOException {
			TestAuthenticationServiceMsg m = (TestAuthenticationServiceMsg)msg;
			// The descriptor is written first, then login, then password. Reordering these lines
			// without changing restore to match would shift every field read after it.
			XmlObjectAssembler.store(m.getDescriptor(), out);
			ByteBlock.writeEncodedString(m.getLogin(), STRINGS[1], out);
			ByteBlock.writeEncodedString(m.getPassword(), STRINGS[1], out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
			// Reads the XML object and casts it to ServiceDescriptor; a different object type
			// raises ClassCastException.
			ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
			String login = ByteBlock.readEncodedString(in, STRINGS[1]);
			// The password uses the same encoding argument as the login, STRINGS[1].
			String password = ByteBlock.readEncodedString(in, STRINGS[1]);
			return new TestAuthenticationServiceMsg(session, id, descriptor, login, password);
		}

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				// A one-character input is XORed with 0x33 before decoding.
				chars[0] ^= 0x33;
			}
			return chars;
		}

		// Strings are stored XOR-masked and decoded on class load.
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The key is chosen by index modulo 5. For example, index 3 uses key 115.
				switch (i % 5) {
					case 0:
						key = 7;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 25;
						break;
					case 3:
						key = 115;
						break;
					default:
						key = 51;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(TestAuthenticationServiceMsg testAuthenticationServiceMsg);
	}
}
