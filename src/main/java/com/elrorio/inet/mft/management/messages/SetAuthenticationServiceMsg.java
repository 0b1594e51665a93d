package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetAuthenticationServiceMsg extends ManagerMsg {

	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final String domainName;
	private final ServiceDescriptor descriptor;

	public static SetAuthenticationServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {

		return new SetAuthenticationServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
	}

	public SetAuthenticationServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {

		super(session, id);

		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public String getDomainName() {

		return domainName;
	}

	public ServiceDescriptor getDescriptor() {

		return descriptor;
	}

	public String getName() {

		return decodedStrings[0];
	}

	public String getParametersString() {

		return new StringBuffer().append(decodedStrings[1]).append(id).toString();
	}

	protected void accept(EventHandler handler) {

		((SetAuthenticationServiceMsg$Handler) handler).handle(this);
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
			chars[0] ^= 0x60;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {

		for (int i = 0; i < chars.length; i++) {
			int key;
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
}
