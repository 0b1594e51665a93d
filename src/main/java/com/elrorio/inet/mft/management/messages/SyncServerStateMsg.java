/*
 * Represents a manager message that carries a manager configuration together with a substitution
 * string, both required at construction. createOutgoing takes a new id from the session through
 * GetIdRequest, while receivers build the message from a stream through the nested Assembler. The
 * Assembler writes the configuration as an XML object first and the substitution string second,
 * and restore reads them back in that order. accept dispatches the message to a
 * SyncServerStateMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg extends ManagerMsg {

	/**
	 * Not final, but assigned only in the constructor, and null is refused there.
	 */
	private ManagerConfiguration managerConfiguration;
	private String substitution;

	/**
	 * Class cache filled lazily by Assembler.getMessageClass and null until then.
	 */
	static Class messageClass;

	/**
	 * Entry 0 serves getName and entry 1 serves getParametersString; both are decoded during
	 * static initialisation.
	 */
	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	public static SyncServerStateMsg createOutgoing(Session session, ManagerConfiguration managerConfiguration, String substitution) {
		// Obtains the message id synchronously from the session before construction, so this call
		// depends on the session being able to answer a GetIdRequest.
		return new SyncServerStateMsg(session, new GetIdRequest(session).fire().getId(), managerConfiguration, substitution);
	}

	public SyncServerStateMsg(Session session, long id, ManagerConfiguration managerConfiguration, String substitution) {
		super(session, id);
		Assert.notNull(managerConfiguration);
		this.managerConfiguration = managerConfiguration;
		// substitution is checked after the configuration. A message with both arguments null
		// therefore fails on the configuration check first.
		Assert.notNull(substitution);
		this.substitution = substitution;
	}

	public ManagerConfiguration getManagerConfiguration() {
		return managerConfiguration;
	}

	public String getSubstitution() {
		return substitution;
	}

	public String getName() {
		return STRINGS[0];
	}

	public String getParametersString() {
		// The result is only the decoded prefix plus the id; the configuration and substitution
		// are left out.
		return new StringBuffer().append(STRINGS[1]).append(id).toString();
	}

	protected void accept(EventHandler handler) {
		((SyncServerStateMsg.Handler) handler).handle(this);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrows as an unchecked error with the lookup failure attached as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		// A single-character string gets an extra XOR with 0x7c before decode runs. Other lengths
		// are untouched.
		if (chars.length == 1) {
			chars[0] ^= 0x7c;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Five keys cycle by index. Indexes 0 and 3 share key 78, so for example the
			// characters at positions 5 and 8 are masked alike.
			switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler {

		private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

		public int getMessageType() {
			// Type number 29 identifies this message kind to the assembler framework.
			return 29;
		}

		public Class getMessageClass() {
			// Uses this Assembler's entry 1 as the class name, unlike store and restore, which use
			// entry 0. The resulting Class is cached in the outer class's static field.
			return SyncServerStateMsg.messageClass == null
					? (SyncServerStateMsg.messageClass = SyncServerStateMsg.classForName(STRINGS[1]))
					: SyncServerStateMsg.messageClass;
		}

		public void store(ManagerMsg msg, OutputStream out) throws IOException {
			SyncServerStateMsg m = (SyncServerStateMsg)msg;
			// Order matters: the configuration XML is written first, then the substitution string
			// with entry 0 as its encoding argument. restore mirrors both steps.
			XmlObjectAssembler.store(m.getManagerConfiguration(), out);
			ByteBlock.writeEncodedString(m.getSubstitution(), STRINGS[0], out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
			// The cast assumes the XML object in the stream is a ManagerConfiguration; any other
			// type raises ClassCastException.
			ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
			String substitution = ByteBlock.readEncodedString(in, STRINGS[0]);
			return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
		}

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				// A one-character input is XORed with 0x6e before decoding.
				chars[0] ^= 0x6e;
			}
			return chars;
		}

		// Strings are stored XOR-masked and decoded on class load.
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The key depends on the index modulo 5. For example, index 6 gives 1, so key 99
				// applies.
				switch (i % 5) {
					case 0:
						key = 12;
						break;
					case 1:
						key = 99;
						break;
					case 2:
						key = 125;
						break;
					case 3:
						key = 42;
						break;
					default:
						key = 110;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(SyncServerStateMsg syncServerStateMsg);
	}
}
