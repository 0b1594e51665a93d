/*
 * Binds FileChangedTrigger handlers into an event context: matches is true for exactly one event
 * class, which is looked up by name the first time and cached, and createHandler builds a new
 * trigger per domain. The name is decoded once at class initialization through xorChars and then
 * xorToString.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class RetryTaskFactory extends AbstractEventBinder {
    /**
     * Set during static initialization; matches passes it to loadClass.
     */
    private static final String encodedName = xorToString(xorChars(""));

    public RetryTaskFactory(EventContext context) {
        super(context);
    }

    protected boolean matches(Class c) {
        // Identity test, so only the exact loaded Class object matches.
        return c == (cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass);
    }

    protected TriggerContainer createHandler(Domain domain) {
        return new FileChangedTrigger(domain);
    }

    /**
     * Null until the first matches call; the loaded class is kept after that.
     */
    static Class cachedClass;

    static Class loadClass(String encodedName) {
    	try {
    		try {
    			return Class.forName(encodedName);
    		}
    		catch (ClassNotFoundException e) {
    			// Turns the checked exception into an unchecked error, keeping the cause.
    			throw ((NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e));
    		}
    	} catch (Throwable t) {
    		// sneakyThrow never returns; the throw is only there so the code compiles.
    		throw sneakyThrow(t);
    	}
    }


	// Reverses the five-key xor mask on the stored class name.
	private static String xorToString(char[] e)
	{
		char[] encodedChars = e;
		// Mask selection uses i mod 5: index 7 takes case 2 (10), index 9 the default (36).
		for (int i = 0, n; i < (n = encodedChars.length); i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
				{
					mask = 2;
					break;
				}
				case 1:
				{
					mask = 15;
					break;
				}
				case 2:
				{
					mask = 10;
					break;
				}
				case 3:
				{
					mask = 24;
					break;
				}
				default:
				{
					mask = 36;
					break;
				}
			}
			encodedChars[i] ^= mask;
		}

		// Works on the caller's array in place, then interns the string.
		return new String(encodedChars).intern();
	}

	private static char[] xorChars(String s)
	{
		char[] built = s.toCharArray();
		// Strings shorter than two characters get their first character masked once more.
		if (built.length == 1)
		{
			// Same value as the default mask; empty strings skip both this and the loop.
			built[0] ^= 36;
		}
		return built;
	}
	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

}
