/*
 * Handler that, on a SourceEvent, binds its session to a class loaded by name and registers a
 * fixed set of message codecs, then answers operations with AckMessage replies. Success sends
 * status 0 with empty texts; failure sends status 3 for a PermissionException and 4 for any other
 * error, both with the same trailing text.
 */
package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

public class ConnectionStatusHandler extends FileCopyHandler
{

	public ConnectionStatusHandler() 
	{
	}

	public void handle(SourceEvent event)
	{
		Session session = event.getSession();
		// The class is loaded on first use and cached in the static field, and this handler is
		// bound under it.
		session.bind(cachedClass == null
			? cachedClass = loadClass(strings[3])
			: cachedClass, this);
		registerAll(session, codecs);
	}

	protected void reportSuccess(Session context, long timestamp)
	{
		new AckMessage(context, timestamp, 0, "", "").send();
	}

	protected void reportFailure(Session context, long timestamp, Throwable error)
	{
		if(error instanceof PermissionException) {
			new AckMessage(context, timestamp, 3, strings[0], strings[2]).send();
		} else {
			new AckMessage(context, timestamp, 4, strings[1], strings[2]).send();
		}
	}

	static Class loadClass(String packageName) {
		try {
			return Class.forName(packageName);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'x';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? ']' :
						(i % 5) == 1 ? 'S' :
						(i % 5) == 2 ? ' ' :
						(i % 5) == 3 ? '2' : 'x';
		}
		return new String(chars).intern();
	}

	static Class cachedClass;
	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
	/**
	 * Shared by every instance and registered on each session in handle.
	 */
	private static final MessageCodec5[] codecs = {
		new MessageCodec()
		, new ExtendedBytesCodec()
	};
}
