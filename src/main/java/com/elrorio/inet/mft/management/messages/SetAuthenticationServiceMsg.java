/*
 * Builds a manager message that names a domain and carries a ServiceDescriptor for it. Messages
 * are built either by createOutgoing, which gets a new id through a GetIdRequest on the session,
 * or directly with a known id, which is how the Assembler's restore builds them. accept passes the
 * message to a SetAuthenticationServiceMsg.Handler. The Assembler puts the domain name on the
 * stream with ByteBlock's encoded-string helpers, then the descriptor through XmlObjectAssembler,
 * and reads them back in the same order. The fixed strings for the name, the parameter prefix, the
 * class name and the encoding argument are computed during class initialisation.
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

public class SetAuthenticationServiceMsg extends ManagerMsg {

	/**
	 * getName reads index 0 and getParametersString uses index 1 as the prefix before the id.
	 */
	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final String domainName;
	private final ServiceDescriptor descriptor;

	/**
	 * Fires a GetIdRequest to get the id, so building an outgoing message involves a round-trip on
	 * the session before the constructor runs.
	 */
	public static SetAuthenticationServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {

		return new SetAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
	}

	public SetAuthenticationServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {

		super(session, id);

		// Both the domain name and the descriptor are checked before assignment, in the same order
		// as the fields are declared.
		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getDomainName() {

		return domainName;
	}

	/**
	 * Returns the stored descriptor itself, the same object passed to the constructor or produced
	 * by restore.
	 */
	public ServiceDescriptor getDescriptor() {

		return descriptor;
	}

	public String getName() {

		return decodedStrings[0];
	}

	public String getParametersString() {

		// The prefix is followed by the decimal id; for an id of 1000 the suffix is the characters
		// 1000.
		return new StringBuffer().append(decodedStrings[1]).append(id).toString();
	}

	/**
	 * Dispatch only works for a handler implementing this class's Handler; any other EventHandler
	 * makes the cast throw ClassCastException.
	 */
	protected void accept(EventHandler handler) {

		((SetAuthenticationServiceMsg.Handler) handler).handle(this);
	}

	static Class loadClass(String className) {

		try {
			// A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
			// as its cause, so callers of getMessageClass handle no checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Masks the first character of a string shorter than two characters.
	private static char[] toKeyedChars(String text) {

		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// 0x60 is 96, the last value of the cycle below, so a one-character input is XORed at
			// index 0 with 96 and then with 36.
			chars[0] ^= 0x60;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {

		for (int i = 0; i < chars.length; i++) {
			int key;
			// Keys repeat every five characters: index 1 uses 91, and index 6 also uses 91 because
			// 6 % 5 is 1.
			switch (i % 5) {
			case 0:
				key = 36;
				break;
			case 1:
				key = 91;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 110;
				break;
			default:
				key = 96;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler
	{
		/**
		 * Index 0 is the class name looked up by getMessageClass. Index 1 is the argument shared
		 * by writeEncodedString in store and readEncodedString in restore, so both sides use the
		 * same value.
		 */
		private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
		static Class cachedClass;
		public int getMessageType() {
			return 131;
		}

		public Class getMessageClass() {
			// Looked up once and cached in a static field, so later calls and other Assembler
			// instances skip Class.forName.
			if (cachedClass == null) cachedClass = SetAuthenticationServiceMsg.loadClass(decodedStrings[0]);
			return this.cachedClass;
		}

		public void store(ManagerMsg msg,
				OutputStream output) throws IOException {
			SetAuthenticationServiceMsg serviceMsg = (SetAuthenticationServiceMsg) msg;
			// The domain name is written ahead of the descriptor; swapping these two lines would
			// break restore, which reads them in this order.
			ByteBlock.writeEncodedString(serviceMsg.getDomainName(), decodedStrings[1], output);
			XmlObjectAssembler.store(serviceMsg.getDescriptor(), output);

		}

		public ManagerMsg restore(
				Session session, long id, InputStream input) throws IOException {
			// Consumes the encoded domain name first, leaving the stream positioned at the XML
			// descriptor.
			String domainName = ByteBlock.readEncodedString(input, decodedStrings[1]);
			// If the restored object is not a ServiceDescriptor, the cast throws
			// ClassCastException.
			ServiceDescriptor descriptor =
					(ServiceDescriptor)
							XmlObjectAssembler.restore(input);
			return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
		}

		// Masks the first character of a string shorter than two characters.
		private static char[] toKeyedChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				// 0x20 is 32, the final key in this Assembler's cycle, so a one-character input is
				// XORed with 32 and then with 14.
				chars[0] ^= 0x20;
			}
			return chars;
		}

		// Restores a string masked with this class's repeating key.
		private static String asSpecificString(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 47;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 32;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(SetAuthenticationServiceMsg setAuthenticationServiceMsg);
	}
}
