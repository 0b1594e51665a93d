/*
 * Attaches a TriggerContainer to its domain as a listener under a class resolved by name, and
 * passes each group-deleted notification on to fireEvent. Registration in the constructor and
 * removal in destroy share one lazily cached static class, so they act on the same binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.util.event.Event;

@SuppressWarnings("rawtypes")
public class GroupDeletedHandler extends TriggerContainer implements GroupDeletedListener {
	
    private static final String lookupName = xorToString(xorChars(""));
    /**
     * Shared by all instances; filled by the first bind or unbind.
     */
    static Class cachedClass;

	public GroupDeletedHandler(Domain domain) {
		super(domain);
		// A class that cannot be loaded makes this throw NoClassDefFoundError, so no listener is
		// added.
		this.domain.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}

	@Override
	public void destroy() {
		// Uses the same class as bind, so this instance's listener registration is removed.
		this.domain.unbind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
	}

	@Override
	public void onGroupDeleted(GroupDeletedEvent event) {
		// fireEvent takes an Event, so a GroupDeletedEvent that is not also an Event throws
		// ClassCastException before fireEvent is called.
		fireEvent((Event) event);
	}

	static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// The cause keeps the ClassNotFoundException for diagnosis.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }
    
    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// counter steps 0,1,2,3,4 and wraps at i = 5.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 'P' : counter == 0 ? 'M' : counter == 1 ? 30 : counter == 2 ? '/' : 20;
    	}
    	return new String(a).intern();
    }
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	if (a.length == 1) {
    	    // Only single-character arrays are changed here.
    	    a[0] ^= 20;
    	}
    	return a;
    }

}
