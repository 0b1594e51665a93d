/*
 * Binds IpBlockedTrigger handlers into an event context: matches accepts one event class, which is
 * resolved by name at first use and then cached, and createHandler creates a new trigger for each
 * domain. The name is decoded once during class initialization, through xorChars and then
 * xorToString.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class TransferTaskFactory extends AbstractEventBinder {
    /**
     * Decoded once at class initialization; matches later passes it to loadClass.
     */
    private static final String encodedName = xorToString(xorChars(""));

    public TransferTaskFactory(EventContext context) {
        super(context);
    }

    protected boolean matches(Class c) {
        // Checks by reference, so subclasses of the loaded class do not match.
        return c == (cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new IpBlockedTrigger(domain);
    }

    /**
     * Null until the first matches call stores the loaded class.
     */
    static Class cachedClass;

    static Class loadClass(String encodedName) {
    	try {
    		try {
    			return Class.forName(encodedName);
    		}
    		catch (ClassNotFoundException e) {
    			// Makes a missing class an unchecked error, keeping the original as its cause.
    			throw ((NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e));
    		}
    	} catch (Throwable t) {
    		// sneakyThrow never returns; the throw serves only the compiler.
    		throw sneakyThrow(t);
    	}
    }


	// Reverses the five-key xor mask on the stored class name.
	private static String xorToString(char[] e)
	{
		char[] encodedChars = e;
		// The mask cycles by i mod 5: index 7 takes case 2 (55), index 9 takes the default (107).
		for (int i = 0, n; i < (n = encodedChars.length); i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
				{
					mask = 117;
					break;
				}
				case 1:
				{
					mask = 53;
					break;
				}
				case 2:
				{
					mask = 55;
					break;
				}
				case 3:
				{
					mask = 61;
					break;
				}
				default:
				{
					mask = 107;
					break;
				}
			}
			encodedChars[i] ^= mask;
		}

		// The passed array is modified in place before the string is built and interned.
		return new String(encodedChars).intern();
	}

	private static char[] xorChars(String s)
	{
		char[] built = s.toCharArray();
		// Strings shorter than two characters get their first character masked once more.
		if (built.length == 1)
		{
			// Same value as the default mask; empty input passes through unchanged.
			built[0] ^= 107;
		}
		return built;
	}
	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

}
