/*
 * Extends AbstractEventBinder so that a dispatched builder whose event class is identical to a
 * class resolved from a decoded name receives a new UserPasswordChangedBinding for its domain. The
 * comparison class is loaded on the first matches call and kept in its own static field. That
 * field is distinct from the one the base constructor binds with.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class FilteredEventBindingAlt extends AbstractEventBinder {
    private static final String lookupName = xorToString(xorChars(""));
    /**
     * Null until matches first runs, then shared by all instances of this binder.
     */
    static Class cachedClass51;

    public FilteredEventBindingAlt(EventContext eventContext)
    {
        super(eventContext);
    }

    protected boolean matches(Class eventClass)
    {
        // Uses reference equality, so only that exact class matches; a load failure throws
        // NoClassDefFoundError.
        return eventClass == ((cachedClass51 != null) ? cachedClass51 : (cachedClass51=loadClass71(lookupName)));
    }

    protected TriggerContainer createHandler(Domain domain)
    {
        // Called only after matches returns true, and a new binding is built for each such call.
        return new UserPasswordChangedBinding(domain);
    }
	static Class loadClass71(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// Keeps the original exception as the cause of the error.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }


    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// Positions 0..4 take the five key values in turn; i = 10 starts the cycle again.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'S' : counter == 0 ? '|' : counter == 1 ? 'X' : counter == 2 ? 'X' : 'N';
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Only single-character arrays get this extra XOR.
    	if (a.length == 1) {
    	    a[0] ^= 'N';
    	}
    	return a;
    }

}
