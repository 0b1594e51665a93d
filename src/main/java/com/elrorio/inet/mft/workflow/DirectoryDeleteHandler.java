/*
 * Registers a TriggerContainer with its domain under a class named by a decoded string, and relays
 * DirectoryDeleteEvents to fireEvent. The constructor's bind and destroy's unbind share one lazily
 * filled static class reference, so one instance is added and later removed under the same key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;

public class DirectoryDeleteHandler extends TriggerContainer implements DirectoryDeleteEvent.Handler {
	private static final String lookupName = xorToString(xorChars(""));
	/**
	 * Filled on first use and kept for every later instance of this class only.
	 */
	static Class cachedClass;

	public DirectoryDeleteHandler(Domain domain) {
		super(domain);
		// A load failure propagates as NoClassDefFoundError, so the constructor fails before any
		// binding exists.
		this.domain.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);

	}

	@Override
	public void destroy() {
        // Same class as in the constructor, so the matching registration is removed.
        this.domain.unbind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
    }

	@Override
	public void handle(DirectoryDeleteEvent event) {
		fireEvent(event);
	
	}
	
	static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// Converting to an Error keeps callers free of checked exceptions.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }


    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// For example, i = 7 gives counter 2, the same key value as i = 2.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? '|' : counter == 0 ? '\u001E' : counter == 1 ? 'R' : counter == 2 ? 't' : 'W';
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Arrays of any other length pass through unchanged.
    	if (a.length == 1) {
    	    a[0] ^= 'W';
    	}
    	return a;
    }

}
