/*
 * Gives a dispatched builder a new FileDownloadStartedBinding when its event class is the very
 * class named by a decoded string. As an AbstractEventBinder it is bound to its EventContext on
 * construction. The class used for matching is loaded lazily and cached in a static field of its
 * own.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("rawtypes")
public class FilteredEventBindingFourth extends AbstractEventBinder {
	
    public FilteredEventBindingFourth(EventContext eventContext)
    {
        super(eventContext);
    }

    protected boolean matches(Class eventClass)
    {
        // The right operand loads the class if needed before the comparison runs, so a missing
        // class fails every call until it resolves.
        return eventClass == ((cachedClass53 != null) ? cachedClass53 : (cachedClass53=loadClass74(lookupName)));
    }

    private static final String lookupName = xorToString(xorChars(""));
    /**
     * Stays null if loading throws, so the next matches call tries again.
     */
    static Class cachedClass53;
    

    protected TriggerContainer createHandler(Domain domain)
    {
        // A new binding is created per match with the dispatched domain.
        return new FileDownloadStartedBinding(domain);
    }
    
    static Class loadClass74(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// Converted to an unchecked error that carries the original cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	if (a.length == 1) {
    	    // The same value is used at key position 4, and xorToString then applies its
    	    // position-0 value.
    	    a[0] ^= 'L';
    	}
    	return a;
    }
    
    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// counter = i mod 5; for example, i = 13 uses position 3.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? '&' : counter == 0 ? '6' : counter == 1 ? '}' : counter == 2 ? 21 : 'L';
    	}
    	return new String(a).intern();
    }
    
}
