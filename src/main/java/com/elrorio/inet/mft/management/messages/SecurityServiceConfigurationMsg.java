/*
 * Carries one SecurityServiceConfiguration as a manager message tied to a session and id, and
 * delivers itself to a SecurityServiceConfigurationMsg.Handler through accept. Its Assembler
 * serialises only the configuration through XmlObjectAssembler and reads it back, building a new
 * message around the session and id handed to restore. The name, the parameter prefix and the
 * class name used by getMessageClass are computed once, at class initialisation, by running
 * literals through toKeyedChars and asSpecificString. The outer class and the Assembler each apply
 * their own key values.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg extends ManagerMsg {

	/**
	 * Here index 0 is the name and index 1 is the parameter prefix, the reverse of the order in
	 * ReportsMsg.
	 */
	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final SecurityServiceConfiguration configuration;

	public SecurityServiceConfigurationMsg(Session session, long id, SecurityServiceConfiguration configuration) {

		super(session, id);

		// The configuration reference is checked and stored as given; getConfiguration returns
		// that same object.
		Assert.notNull(configuration);

		this.configuration = configuration;
	}

	public SecurityServiceConfiguration getConfiguration() {

		return configuration;
	}

	public String getName() {

		return decodedStrings[0];
	}

	public String getParametersString() {

		// For an id of 7 the result is the prefix followed by the single character 7.
		return new StringBuffer().append(decodedStrings[1]).append(id).toString();
	}

	/**
	 * Works only with a handler that implements this class's Handler interface; otherwise the cast
	 * throws ClassCastException.
	 */
	protected void accept(EventHandler handler) {

		((SecurityServiceConfigurationMsg.Handler) handler).handle(this);
	}

	static Class loadClass(String className) {

		try {
			// Throws NoClassDefFoundError with the ClassNotFoundException attached as its cause,
			// so getMessageClass declares no checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Masks the first character of a string shorter than two characters.
	private static char[] toKeyedChars(String text) {

		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// 0x1f is 31, the last value of the key cycle below, so a one-character input is XORed
			// at index 0 first with 31 and then with 1.
			chars[0] ^= 0x1f;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {

		for (int i = 0; i < chars.length; i++) {
			int key;
			// Index 0 uses 1, index 4 uses 31, and index 5 wraps back to 1.
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 121;
				break;
			case 2:
				key = 70;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static class Assembler implements ManagerMsgAssembler
	{
		static Class cachedClass;
		public int getMessageType() {
			return 154;
		}

		public Class getMessageClass() {
			// The lookup runs only while the static cache is still null; after that every
			// Assembler instance returns the cached Class.
			if (cachedClass == null) cachedClass = SecurityServiceConfigurationMsg.loadClass(messageClassName);
			return this.cachedClass;
		}

		public void store(ManagerMsg msg,
				OutputStream output) throws IOException {
			SecurityServiceConfigurationMsg configurationMsg = (SecurityServiceConfigurationMsg) msg;
			// Writes only the configuration, so the stream format depends entirely on
			// XmlObjectAssembler.
			XmlObjectAssembler.store(configurationMsg.getConfiguration(), output);

		}

		public ManagerMsg restore(
				Session session, long id, InputStream input) throws IOException {
			// The cast fails with ClassCastException if the restored object is not a
			// SecurityServiceConfiguration.
			SecurityServiceConfiguration configuration =
					(SecurityServiceConfiguration)
							XmlObjectAssembler.restore(input);
			return new SecurityServiceConfigurationMsg(session, id, configuration);
		}

		/**
		 * Uses the Assembler's own helpers, whose key cycle starts 8, 92, 104 rather than the
		 * outer class's 1, 121, 70.
		 */
		private static final String messageClassName = asSpecificString(toKeyedChars(""));

		// Masks the first character of a string shorter than two characters.
		private static char[] toKeyedChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x6f;
			}
			return chars;
		}

		// Restores a string masked with this class's repeating key.
		private static String asSpecificString(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 111;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(SecurityServiceConfigurationMsg securityServiceConfigurationMsg);
	}
}
