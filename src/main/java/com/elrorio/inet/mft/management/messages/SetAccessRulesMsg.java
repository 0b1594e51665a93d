/*
 * Builds a manager message that pairs a domain name with an array of IPAccessRule objects.
 * createOutgoing gets a fresh id from a GetIdRequest fired on the session, and the public
 * constructor takes an id that already exists, as restore does. accept hands the message to a
 * SetAccessRulesMsg.Handler. The Assembler writes the domain name with
 * ByteBlock.writeEncodedString and then the rules with XmlObjectAssembler, and restore must read
 * them back in that order. Every display string and assembler string is computed at class
 * initialisation through the class's own toKeyedChars and asSpecificString pair.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg extends ManagerMsg {

	/**
	 * Index 0 is what getName returns and index 1 is the prefix used by getParametersString.
	 */
	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final String domainName;
	private final IPAccessRule[] rules;

	/**
	 * Makes a request round-trip to get the id before the message is built, so it cannot be called
	 * without a usable session.
	 */
	public static SetAccessRulesMsg createOutgoing(Session session, String domainName, IPAccessRule[] rules) {

		return new SetAccessRulesMsg(session, new GetIdRequest(session).fire().getId(), domainName, rules);
	}

	public SetAccessRulesMsg(Session session, long id, String domainName, IPAccessRule[] rules) {

		super(session, id);

		Assert.notNull(domainName);
		this.domainName = domainName;

		// Each argument is checked before it is assigned; the rules array is stored by reference,
		// so changes the caller makes to it later are visible through getRules.
		Assert.notNull(rules);
		this.rules = rules;
	}

	public String getDomainName() {

		return domainName;
	}

	public IPAccessRule[] getRules() {

		return rules;
	}

	public String getName() {

		return decodedStrings[0];
	}

	public String getParametersString() {

		// Only the id follows the prefix; the domain name and rules do not appear in this text.
		return new StringBuffer().append(decodedStrings[1]).append(id).toString();
	}

	/**
	 * The handler must implement SetAccessRulesMsg.Handler, otherwise the cast throws
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {

		((SetAccessRulesMsg.Handler) handler).handle(this);
	}

	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Masks the first character of a string shorter than two characters.
	private static char[] toKeyedChars(String text) {

		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// 0x21 is 33, the same as the last key in the cycle below, so a one-character input
			// gets two XORs at index 0, first with 33 and then with 113.
			chars[0] ^= 0x21;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {

		for (int i = 0; i < chars.length; i++) {
			int key;
			// A five-step cycle: index 2 uses 43, and index 12 also uses 43 because 12 % 5 is 2.
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 66;
				break;
			case 2:
				key = 43;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler
	{
		/**
		 * Index 0 is the class name resolved by getMessageClass. Index 1 is passed as the second
		 * argument to both writeEncodedString and readEncodedString, and that shared value keeps
		 * the two sides in step.
		 */
		private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
		static Class cachedClass;
		public int getMessageType() {
			return 92;
		}

		public Class getMessageClass() {
			// The result is cached in a static field after the first successful lookup; a failed
			// lookup throws NoClassDefFoundError and leaves the cache null.
			if (cachedClass == null) cachedClass = SetAccessRulesMsg.loadClass(decodedStrings[0]);
			return this.cachedClass;
		}

		public void store(ManagerMsg msg,
				OutputStream output) throws IOException {
			SetAccessRulesMsg rulesMsg = (SetAccessRulesMsg) msg;
			// The domain name goes first and the XML rules follow on the same stream; restore
			// relies on this order.
			ByteBlock.writeEncodedString(rulesMsg.getDomainName(), decodedStrings[1], output);
			XmlObjectAssembler.store(rulesMsg.getRules(), output);

		}

		public ManagerMsg restore(
				Session session, long id, InputStream input) throws IOException {
			// Must run before the XML read because the encoded name sits ahead of the rules in the
			// stream.
			String domainName = ByteBlock.readEncodedString(input, decodedStrings[1]);
			// If the restored object is not an IPAccessRule array, the cast throws
			// ClassCastException.
			IPAccessRule[] rules =
					(IPAccessRule[])
							XmlObjectAssembler.restore(input);
			return new SetAccessRulesMsg(session, id, domainName, rules);
		}

		// Masks the first character of a string shorter than two characters.
		private static char[] toKeyedChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				// 0x5b is 91, the last key of this Assembler's cycle, so a one-character input is
				// XORed with 91 and then with 78.
				chars[0] ^= 0x5b;
			}
			return chars;
		}

		// Restores a string masked with this class's repeating key.
		private static String asSpecificString(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 78;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 21;
					break;
				default:
					key = 91;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(SetAccessRulesMsg setAccessRulesMsg);
	}
}
