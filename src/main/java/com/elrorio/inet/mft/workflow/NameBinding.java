/*
 * A WorkflowBase that accepts exactly one class, resolved from a decoded name, and reports that
 * same class as its target. lookupValue passes the name straight back. isAccepted and
 * getTargetClass share one lazily cached static class, so both always refer to the same Class
 * object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

@SuppressWarnings("rawtypes")
public class NameBinding extends WorkflowBase {

    protected boolean isAccepted(Class type)
    {
        // Identity comparison; a failed load throws NoClassDefFoundError instead of returning
        // false.
        return type == ((cachedClass != null) ? cachedClass : (cachedClass=loadClass72(lookupName)));
    }

    public Class getTargetClass()
    {
        // Returns the cached reference, so it always matches what isAccepted compares against.
        return (cachedClass != null) ? cachedClass : (cachedClass=loadClass72(lookupName));
    }

    protected Object lookupValue(String name)
    {
        // Returns the argument itself, so null comes back as null.
        return name;
    }

	/**
	 * Filled by whichever of isAccepted or getTargetClass runs first.
	 */
	static Class cachedClass;
	private static final String lookupName = xorToString(xorChars(""));
    public NameBinding(EventContext context)
    {
        super(context);
    }

    static Class loadClass72(String lookupName) {
		try {
			return Class.forName(lookupName);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
    }

    // XORs the characters with a repeating five-value key
    private static String xorToString(char[] a){
    	int counter = 0;
    	// The key index repeats every five characters: i = 5 reuses position 0.
    	for (int i = 0, n = a.length; i < n; ++i, counter = (i % 5)) {
    		a[i] ^= counter == 3 ? '3' : counter == 0 ? 'v' : counter == 1 ? 'R' : counter == 2 ? 'l' : 25;
    	}
    	return new String(a).intern();
    }
    
    private static char[] xorChars(String s){
    	char[] a = s.toCharArray();
    	// Only a one-character array takes this extra XOR.
    	if (a.length == 1) {
    	    a[0] ^= 25;
    	}
    	return a;
    }

}
