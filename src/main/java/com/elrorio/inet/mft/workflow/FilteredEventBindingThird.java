/*
 * Produces a FileDownloadQuotaBinding for a dispatched builder whose event class is exactly the
 * class named by a decoded string. The base AbstractEventBinder constructor binds the instance to
 * its EventContext, and dispatch calls matches before createHandler. The class compared here is
 * cached lazily in this file's own static field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("rawtypes")
public class FilteredEventBindingThird extends AbstractEventBinder {
    private static final String lookupName = xorToString(xorChars(""));
    /**
     * Starts null, and the first matches call that loads successfully fills it.
     */
    static Class cachedClass52;

    public FilteredEventBindingThird(EventContext eventContext)
    {
        super(eventContext);
    }

    protected boolean matches(Class eventClass)
    {
        // Compared by identity, so subclasses and other loaders' copies of the class don't match.
        return eventClass == ((cachedClass52 != null) ? cachedClass52 : (cachedClass52=loadClass73(lookupName)));
    }

    protected TriggerContainer createHandler(Domain domain)
    {
        // A new binding is made for each matching dispatch, with the builder's domain.
        return new FileDownloadQuotaBinding(domain);
    }

	static Class loadClass73(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// A missing class becomes NoClassDefFoundError, with the lookup exception kept as its
			// cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }
    
    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// The key repeats every five characters: i = 5 gets the same value as i = 0.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'E' : counter == 0 ? 'U' : counter == 1 ? '5' : counter == 2 ? '$' : '<';
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// This applies only to one-character input and is followed by xorToString's pass.
    	if (a.length == 1) {
    	    a[0] ^= '<';
    	}
    	return a;
    }
}
