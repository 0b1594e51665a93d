/*
 * Registers each binder with an EventContext when it is built, under a class resolved by name and
 * cached in a static field shared by every instance. On dispatch, a subclass decides from the
 * builder's event class whether to supply a TriggerContainer for the builder's domain. dispatch
 * always calls matches first and calls createHandler only when matches returns true.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

@SuppressWarnings("rawtypes")
public abstract class AbstractEventBinder implements EventRecipient {
	
	/**
	 * Computed once at class initialization: xorChars runs first, and its result goes through
	 * xorToString to give the name that loadClass resolves.
	 */
	private static final String lookupName = xorToString(xorChars(""));
	/**
	 * Null until the first constructor call loads the class; after that every instance of every
	 * subclass reuses it.
	 */
	static Class cachedClass;
	public static int state;
	public static int counter;
	
    protected AbstractEventBinder(EventContext eventContext)
    {
		Assert.notNull(eventContext);
		this.context = eventContext;
        // A failed load throws NoClassDefFoundError out of the constructor, so no binder is built
        // or bound.
        this.context.bind((cachedClass != null) ? cachedClass : (cachedClass=loadClass(lookupName)), this);

    }

    public void dispatch(HandlerBuilder builder)
    {
        if(matches(builder.getEventClass())) {
        	// getDomain's result is cast without a check, so a builder whose domain is not a
        	// Domain throws ClassCastException here.
        	builder.setHandler(createHandler((Domain)builder.getDomain()));
        }
    }

    protected abstract boolean matches(Class eventClass);

    protected abstract TriggerContainer createHandler(Domain domain);

	protected final EventContext context;
	static Class loadClass(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			// Wraps ClassNotFoundException in NoClassDefFoundError and keeps it as the cause, so
			// callers need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// counter is i mod 5: i = 0..4 gives positions 0..4 and i = 5 gives 0 again, so the
    	// five-value key repeats along the array.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? 's' : counter == 0 ? '\u0018' : counter == 1 ? 'k' : counter == 2 ? '\u0010' : '\u0016';
    	}
    	return new String(a).intern();
    }

    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Only a one-character array is changed here; it takes the key's position-4 value, and
    	// xorToString then applies its position-0 value on top.
    	if (a.length == 1) {
    	    a[0] ^= '\u0016';
    	}
    	return a;
    }

    
}
