/*
 * Lets an AbstractEventBinder hand out a new FileDownloadBinding when the dispatched event class
 * is exactly the class named by a decoded string. Matching is by reference equality, so a subclass
 * of that class doesn't match. This class is resolved on the first matches call and cached apart
 * from the class the base constructor binds under.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("rawtypes")
public class FilteredEventBinding extends AbstractEventBinder {

    public FilteredEventBinding(EventContext eventContext)
    {
        super(eventContext);
    }

    protected boolean matches(Class eventClass)
    {
        // The class is loaded before the comparison runs, even for a null eventClass, so a failed
        // load throws here; null itself gives false.
        return eventClass == ((cachedClass50 != null) ? cachedClass50 : (cachedClass50=loadClass70(lookupName)));
    }
    
    /**
     * Computed at class initialization; matches is the only method that uses it.
     */
    private static final String lookupName = xorToString(xorChars(""));
    static Class cachedClass50;
    
    

    protected TriggerContainer createHandler(Domain domain)
    {
        // Every matching dispatch gets a fresh container; nothing is shared between calls.
        return new FileDownloadBinding(domain);
    }

	static Class loadClass70(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// An unresolvable name becomes NoClassDefFoundError inside matches.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }


    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// The key index is i mod 5, so position 6 reuses the position-1 value.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'F' : counter == 0 ? '^' : counter == 1 ? 3 : counter == 2 ? 25 : 5;
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// A one-character input gets an extra XOR here before the per-position pass.
    	if (a.length == 1) {
    	    a[0] ^= 5;
    	}
    	return a;
    }

}
