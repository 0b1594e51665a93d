/*
 * Subscribes a TriggerContainer to its domain under a class resolved by name and forwards each
 * DirectoryChangeEvent it receives to fireEvent. The constructor binds and destroy unbinds, and
 * both use the same statically cached class, so destroy removes exactly the registration the
 * constructor made.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;

public class DirectoryChangeHandler
    extends TriggerContainer
    implements DirectoryChangeEvent.Handler
{

    public DirectoryChangeHandler(Domain domain)
    {
        super(domain);
        // The first constructor or destroy call loads and caches the class; a load failure escapes
        // as NoClassDefFoundError, and the handler is never bound.
        this.domain.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
    }

    private static final String lookupName = xorToString(xorChars(""));
    /**
     * Shared by all DirectoryChangeHandler instances and separate from the cached class in the
     * other handler classes.
     */
    static Class cachedClass;

    public void handle(DirectoryChangeEvent event)
    {
        fireEvent(event);
    }
    
    static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// The cause is kept, so the missing name still shows in the stack trace.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// The key position cycles 0,1,2,3,4,0 as i runs from 0 to 5.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? '_' : counter == 0 ? '8' : counter == 1 ? 'e' : counter == 2 ? '&' : '%';
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// This changes only single-character input, before xorToString applies its per-position
    	// key.
    	if (a.length == 1) {
    	    a[0] ^= '%';
    	}
    	return a;
    }

    @Override
    public void destroy() {
        // Unbinds under the same cached class used for bind, so the pair targets one registration.
        this.domain.unbind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);
    }

}
