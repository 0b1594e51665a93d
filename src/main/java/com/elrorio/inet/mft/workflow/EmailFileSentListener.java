/*
 * Forwards e-mail-sent events to this container's triggers. The constructor registers the instance
 * with its domain under a class resolved by name and cached, destroy removes it under that same
 * class, and handle passes each incoming event to fireEvent. The name is decoded once, at class
 * initialization, by xorKeyChars and then xorDecode.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;

public class EmailFileSentListener extends TriggerContainer implements EmailFileSentEvent.Handler {
	
    private static final String encodedName = xorDecode(xorKeyChars(""));

	public EmailFileSentListener(Domain domain) {
        super(domain);
        // super(domain) must run first so that this.domain is set before binding.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public void destroy() {
        // Reuses the class cached by the constructor, so unbind gets the same key that bind was
        // given.
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public void handle(EmailFileSentEvent event) {
        // Delivery to the contained triggers is left to the inherited fireEvent.
        fireEvent(event);
    }

    /**
     * Shared by all instances; null until the first constructor or destroy call resolves it.
     */
    static Class cachedClass;

    static Class loadClass(String encodedName) {
    	try {
    		try {
    			return Class.forName(encodedName);
    		}
    		catch (ClassNotFoundException e) {
    			// Turns the checked miss into an unchecked error, keeping the original as its
    			// cause.
    			throw ((NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e));
    		}
    	} catch (Throwable t) {
    		// sneakyThrow never returns; the throw is there for the compiler only.
    		throw sneakyThrow(t);
    	}
    }

	// Reverses the five-key xor mask on the stored class name.
	private static String xorDecode(char[] e)
	{
		char[] encodedChars = e;
		// Mask index is i mod 5: index 7 uses case 2 (89), index 9 uses the default (32).
		for (int i = 0, n; i < (n = encodedChars.length); i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
				{
					mask = 122;
					break;
				}
				case 1:
				{
					mask = 23;
					break;
				}
				case 2:
				{
					mask = 89;
					break;
				}
				case 3:
				{
					mask = 96;
					break;
				}
				default:
				{
					mask = 32;
					break;
				}
			}
			encodedChars[i] ^= mask;
		}

		return new String(encodedChars).intern();
	}

	private static char[] xorKeyChars(String s)
	{
		char[] built = s.toCharArray();
		// Strings shorter than two characters get their first character masked once more.
		if (built.length == 1)
		{
			// Same value as the default mask; an empty string returns an empty array.
			built[0] ^= 32;
		}
		return built;
	}
	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

}
