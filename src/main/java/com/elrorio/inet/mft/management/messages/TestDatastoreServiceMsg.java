/*
 * Represents a manager message that asks for a datastore service to be tested, carrying only a
 * ServiceDescriptor. createOutgoing obtains an id from the session through GetIdRequest. The
 * nested Assembler stores the descriptor as a single XML object and rebuilds the message from it.
 * accept dispatches the message to a TestDatastoreServiceMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg extends ManagerMsg {

	/**
	 * The only payload field. The constructor requires it to be non-null, and it is the only value
	 * the Assembler writes.
	 */
	private final ServiceDescriptor descriptor;

	/**
	 * Filled on first call to Assembler.getMessageClass and reused afterwards.
	 */
	static Class messageClass;

	/**
	 * Here index 1 is the name returned by getName and index 0 is the prefix for
	 * getParametersString, the reverse of the other message classes.
	 */
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	public static TestDatastoreServiceMsg createOutgoing(Session session, ServiceDescriptor descriptor) {
		// Fires a GetIdRequest on the session to get the id before construction.
		return new TestDatastoreServiceMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
	}

	public TestDatastoreServiceMsg(Session session, long id, ServiceDescriptor descriptor) {
		super(session, id);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getName() {
		return STRINGS[1];
	}

	public String getParametersString() {
		// Builds the prefix followed by the decimal id. For example, id 7 appends "7".
		return new StringBuffer().append(STRINGS[0]).append(id).toString();
	}

	protected void accept(EventHandler handler) {
		((TestDatastoreServiceMsg.Handler) handler).handle(this);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Converts the checked exception into an unchecked error, with the original as its
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input is XORed with 0x4e before decode.
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Five keys repeat by index. For example, index 2 and index 7 both use key 108.
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler {

		/**
		 * A single decoded class name, resolved by getMessageClass on first use.
		 */
		private static final String MESSAGE_CLASS_NAME = decode(prepare(""));

		public int getMessageType() {
			// Type number 121 identifies this message kind to the assembler framework.
			return 121;
		}

		public Class getMessageClass() {
			return TestDatastoreServiceMsg.messageClass == null
					? (TestDatastoreServiceMsg.messageClass = TestDatastoreServiceMsg.classForName(MESSAGE_CLASS_NAME))
					: TestDatastoreServiceMsg.messageClass;
		}

		public void store(ManagerMsg msg, OutputStream out) throws IOException {
			// Writes only the descriptor; no separate string fields follow it in the stream.
			XmlObjectAssembler.store(((TestDatastoreServiceMsg)msg).getDescriptor(), out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
			// The cast assumes the stored XML object is a ServiceDescriptor.
			ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
			return new TestDatastoreServiceMsg(session, id, descriptor);
		}

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				// A one-character input is XORed with 0x2d before decoding.
				chars[0] ^= 0x2d;
			}
			return chars;
		}

		// Strings are stored XOR-masked and decoded on class load.
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The index modulo 5 picks the key. For example, index 8 gives 3, so key 79
				// applies.
				switch (i % 5) {
					case 0:
						key = 25;
						break;
					case 1:
						key = 101;
						break;
					case 2:
						key = 61;
						break;
					case 3:
						key = 79;
						break;
					default:
						key = 45;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(TestDatastoreServiceMsg testDatastoreServiceMsg);
	}
}
