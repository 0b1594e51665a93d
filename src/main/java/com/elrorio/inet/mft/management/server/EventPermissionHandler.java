/*
 * Grants or refuses licence checks by whether a policy has been registered for the licence type,
 * and supplies that policy when one is dispatched. The handler binds itself to the event context
 * under two listener classes. registerHandler fills a type-to-policy map that checkLicense and
 * dispatch then read.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

public class EventPermissionHandler implements LicenseCheckHandler, HandlerDispatchListener {

	private static final String[] strings;
	private final Map handlers;
	static Class firstListenerClass;
	static Class secondListenerClass;


static { 
	
  strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}

	public EventPermissionHandler(EventContext eventContext) {
		this.handlers = new HashMap();
		// The same instance is bound twice, once for each listener class, so one map serves both
		// the licence check and the dispatch path.
		eventContext.bind(firstListenerClass == null ? (firstListenerClass = classForName(strings[0])) : firstListenerClass, this);
		eventContext.bind(secondListenerClass == null ? (secondListenerClass = classForName(strings[1])) : secondListenerClass, this);
	}

	public void registerHandler(String message, ClassPolicy handler) {
		Assert.isValidString(message);
		Assert.notNull(handler);
		// A second registration under the same type replaces the earlier policy.
		handlers.put(message, handler);
	}

	public void checkLicense(LicenseCheckRequest request) {
		String messageType = request.getLicense().getType();
		// Only the presence of the key matters here; a type with no entry is denied with a
		// PermissionException.
		if (!handlers.containsKey(messageType))
			request.setDenied(new PermissionException(strings[2]));
	}

	public void dispatch(PolicyBuilder entity) {
		ClassPolicy adapter = (ClassPolicy) handlers.get(entity.getLicense().getType());
		// An unregistered type leaves the builder without a policy.
		if (adapter == null)
			return;
		
		entity.setPolicy(adapter);
	}

     static Class classForName(final String x1) {
        try {
          return Class.forName(x1);
        }
        catch(ClassNotFoundException x) {
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
     }

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x52;
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key cycle.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 82;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
