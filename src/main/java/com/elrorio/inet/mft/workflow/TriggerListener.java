/*
 * Collects triggers whose own error events are switched off and forwards the trigger-error events
 * it receives. The constructor binds the instance to its domain under a class resolved by name and
 * cached, and destroy unbinds it under the same class. addTrigger registers each trigger and then
 * disables that trigger's error events, while onTriggerError passes incoming error events to
 * fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.Event;

public class TriggerListener extends TriggerContainer implements TriggerHandler {
	
    private static final String encodedName = xorDecode(xorKeyChars(""));

    public TriggerListener(Domain domain) {
        super(domain);
        // Runs after super(domain), which sets this.domain.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public void destroy() {
        // Reuses the cached class so that unbind matches the earlier bind.
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(encodedName)) : cachedClass, this);
    }

    public synchronized void addTrigger(Trigger trigger) {
        // Adds the trigger first, then sets the flag; synchronized means both steps run under this
        // instance's lock.
        super.addTrigger(trigger);
        trigger.setAllowErrorEvent(false);
    }

    public void onTriggerError(TriggerErrorEvent event) {
        // The cast to Event is checked at run time before fireEvent receives it.
        fireEvent((Event) event);
    }

    /**
     * Shared by all instances; null until the first resolution.
     */
    static Class cachedClass;

    static Class loadClass(String encodedName) {
    	try {
    		try {
    			return Class.forName(encodedName);
    		}
    		catch (ClassNotFoundException e) {
    			// Rewraps the checked miss as an unchecked error, keeping the cause.
    			throw ((NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e));
    		}
    	} catch (Throwable t) {
    		// sneakyThrow never returns; the throw is only there so the method compiles.
    		throw sneakyThrow(t);
    	}
    }


	// Reverses the five-key xor mask on the stored class name.
	private static String xorDecode(char[] e)
	{
		char[] encodedChars = e;
		// Mask chosen by i mod 5: index 7 uses case 2 (39), index 9 the default (63).
		for (int i = 0, n; i < (n = encodedChars.length); i++)
		{
			int mask;
			switch (i % 5)
			{
				case 0:
				{
					mask = 91;
					break;
				}
				case 1:
				{
					mask = 77;
					break;
				}
				case 2:
				{
					mask = 39;
					break;
				}
				case 3:
				{
					mask = 30;
					break;
				}
				default:
				{
					mask = 63;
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
			// Same value as the default mask; zero-length input is returned unchanged.
			built[0] ^= 63;
		}
		return built;
	}
	
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

}
