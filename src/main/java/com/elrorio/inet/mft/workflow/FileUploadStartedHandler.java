/*
 * Subscribes a TriggerContainer to its domain for a class resolved from a decoded name and
 * forwards every FileUploadStartedEvent to fireEvent. The constructor binds, destroy unbinds, and
 * both read the same lazily cached static class reference, so they address one registration.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;

@SuppressWarnings("rawtypes")
public class FileUploadStartedHandler extends TriggerContainer implements FileUploadStartedEvent.Handler {
	
	/**
	 * Shared by all instances of this handler; null only until the first bind or unbind.
	 */
	static Class cachedClass;
    private static final String lookupName = xorToString(xorChars(""));

	public FileUploadStartedHandler(Domain domain) {
		super(domain);

		// On first use this loads the class, and a failed load throws NoClassDefFoundError out of
		// the constructor.
		this.domain.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}
	
	@Override
	public void destroy() {
		// Uses the cached class, so it unbinds under the key used when binding.
		this.domain.unbind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}

	@Override
	public void handle(FileUploadStartedEvent event) {
		fireEvent(event);
	}

	static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException stays attached as the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// counter walks 0 to 4 and wraps, so i = 9 uses the position-4 key value.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'H' : counter == 0 ? '#' : counter == 1 ? '7' : counter == 2 ? 'd' : 23;
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Only length 1 is altered, and only its single character.
    	if (a.length == 1) {
    	    a[0] ^= 23;
    	}
    	return a;
    }

}
