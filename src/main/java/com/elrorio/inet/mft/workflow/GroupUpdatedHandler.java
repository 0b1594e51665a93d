/*
 * Registers a TriggerContainer with its domain, under a class resolved from a decoded name, to
 * receive group-updated notifications, which it hands to fireEvent. The constructor binds and
 * destroy unbinds. Both go through the same lazily filled static class, so destroy removes the
 * constructor's registration.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.util.event.Event;

@SuppressWarnings("rawtypes")
public class GroupUpdatedHandler extends TriggerContainer implements GroupUpdatedListener {
	
	private static final String lookupName = xorToString(xorChars(""));
	/**
	 * Null until first needed; after that every instance of this handler uses it.
	 */
	static Class cachedClass;

	public GroupUpdatedHandler(Domain domain) {
		super(domain);
		// If loading fails, NoClassDefFoundError leaves the constructor and nothing is bound.
		this.domain.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}

	@Override
	public void destroy() {
		// Uses the cached class, so the unbind key equals the bind key.
		this.domain.unbind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}

	@Override
	public void onGroupUpdated(GroupUpdatedEvent event) {
		// The cast requires the incoming GroupUpdatedEvent to be an Event; otherwise
		// ClassCastException is thrown before fireEvent runs.
		fireEvent((Event) event);
	}


	static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// Converted to an Error so callers declare no checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// For example, i = 8 gives counter 3, so it uses the position-3 key value.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'v' : counter == 0 ? 'G' : counter == 1 ? 'm' : counter == 2 ? '@' : 'Q';
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Single-character input gets this extra XOR; longer input is unchanged here.
    	if (a.length == 1) {
    	    a[0] ^= 'Q';
    	}
    	return a;
    }
}
