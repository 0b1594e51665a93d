package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {

	private final String domainName;
	private final ResourceDescriptor descriptor;

	static Class messageClass;

	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	public static StoreResourceMsg createOutgoing(Session session, String domainName, ResourceDescriptor descriptor) {
		return new StoreResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
	}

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
		return new StringBuffer().append(STRINGS[1]).append(id).toString();
	}

	protected void accept(EventHandler handler) {
		((StoreResourceMsg$Handler) handler).handle(this);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] prepare(String s) {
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
		return new String(chars).intern();
	}
}
