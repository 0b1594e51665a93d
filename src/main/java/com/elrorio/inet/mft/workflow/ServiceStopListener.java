/*
 * Forwards service-stop events to this container's triggers. The constructor registers the
 * instance with its domain under a class resolved by name and cached, destroy deregisters it under
 * that same class, and handle passes each event to fireEvent. The name is decoded at class
 * initialization by xorKeyChars and then xorDecode.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;

public class ServiceStopListener extends TriggerContainer implements ServiceStopEvent.Handler {
	
    private static final String encodedName = xorDecode(xorKeyChars(""));

    public ServiceStopListener(Domain domain) {
        super(domain);
        // Must follow super(domain), which sets this.domain.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public void destroy() {
        // Reuses the cached class, so the unbind key equals the one given to bind.
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public void handle(ServiceStopEvent event) {
        // The inherited fireEvent delivers the event to the contained triggers.
        fireEvent(event);
    }

    /**
     * Shared across instances; null until the constructor first resolves it.
     */
    static Class cachedClass;

    static Class loadClass(String encodedName) {
    	try {
    		try {
    			return Class.forName(encodedName);
    		}
    		catch (ClassNotFoundException e) {
    			// Keeps the missing-class exception as the cause of an unchecked error.
    			throw ((NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e));
    		}
    	} catch (Throwable t) {
    		// sneakyThrow never returns; the throw keeps the compiler satisfied.
    		throw sneakyThrow(t);
    	}
    }


	// Reverses the five-key xor mask on the stored class name.
	private static String xorDecode(char[] e)
	{
		char[] encodedChars = e;
		// The mask is picked by i mod 5: index 7 uses case 2 (5), index 9 the default (20).
		for (int i = 0, n; i < (n = encodedChars.length); i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
				{
					mask = 51;
					break;
				}
				case 1:
				{
					mask = 6;
					break;
				}
				case 2:
				{
					mask = 5;
					break;
				}
				case 3:
				{
					mask = 93;
					break;
				}
				default:
				{
					mask = 20;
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
			// Same value as the default mask; an empty string comes back as an empty array.
			built[0] ^= 20;
		}
		return built;
	}
	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

}
