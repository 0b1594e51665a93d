/*
 * Gives fixed answers for a ClassPolicy: constant session, service and user limits, a license
 * check that always passes, false from every option method, and a list of 35 exempt classes. The
 * list is built once during static initialization. Each entry's name goes through toXorChars and
 * xorDecode, is loaded by __loadClass, and is stored both in its exemptClassN field and in
 * exemptClasses. getLicensedEventTypes and isExemptClass both read that one list, so they always
 * agree.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class DefaultRetryPolicy implements ClassPolicy {

    // Each entry is loaded once and cached in its static field
    private static final List exemptClasses = Arrays.asList(
     new Class[]{
      DefaultRetryPolicy.exemptClass1 == null ? (DefaultRetryPolicy.exemptClass1 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass1,
      DefaultRetryPolicy.exemptClass2 == null ? (DefaultRetryPolicy.exemptClass2 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass2,
      DefaultRetryPolicy.exemptClass3 == null ? (DefaultRetryPolicy.exemptClass3 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass3,
      DefaultRetryPolicy.exemptClass4 == null ? (DefaultRetryPolicy.exemptClass4 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass4,
      DefaultRetryPolicy.exemptClass5 == null ? (DefaultRetryPolicy.exemptClass5 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass5,
      DefaultRetryPolicy.exemptClass6 == null ? (DefaultRetryPolicy.exemptClass6 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass6,
      DefaultRetryPolicy.exemptClass7 == null ? (DefaultRetryPolicy.exemptClass7 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass7,
      DefaultRetryPolicy.exemptClass8 == null ? (DefaultRetryPolicy.exemptClass8 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass8,
      DefaultRetryPolicy.exemptClass9 == null ? (DefaultRetryPolicy.exemptClass9 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass9,
      DefaultRetryPolicy.exemptClass10 == null ? (DefaultRetryPolicy.exemptClass10 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass10,
      DefaultRetryPolicy.exemptClass11 == null ? (DefaultRetryPolicy.exemptClass11 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass11,
      DefaultRetryPolicy.exemptClass12 == null ? (DefaultRetryPolicy.exemptClass12 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass12,
      DefaultRetryPolicy.exemptClass13 == null ? (DefaultRetryPolicy.exemptClass13 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass13,
      DefaultRetryPolicy.exemptClass14 == null ? (DefaultRetryPolicy.exemptClass14 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass14,
      DefaultRetryPolicy.exemptClass15 == null ? (DefaultRetryPolicy.exemptClass15 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass15,
      DefaultRetryPolicy.exemptClass16 == null ? (DefaultRetryPolicy.exemptClass16 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass16,
      DefaultRetryPolicy.exemptClass17 == null ? (DefaultRetryPolicy.exemptClass17 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass17,
      DefaultRetryPolicy.exemptClass18 == null ? (DefaultRetryPolicy.exemptClass18 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass18,
      DefaultRetryPolicy.exemptClass19 == null ? (DefaultRetryPolicy.exemptClass19 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass19,
      DefaultRetryPolicy.exemptClass20 == null ? (DefaultRetryPolicy.exemptClass20 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass20,
      DefaultRetryPolicy.exemptClass21 == null ? (DefaultRetryPolicy.exemptClass21 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass21,
      DefaultRetryPolicy.exemptClass22 == null ? (DefaultRetryPolicy.exemptClass22 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass22,
      DefaultRetryPolicy.exemptClass23 == null ? (DefaultRetryPolicy.exemptClass23 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass23,
      DefaultRetryPolicy.exemptClass24 == null ? (DefaultRetryPolicy.exemptClass24 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass24,
      DefaultRetryPolicy.exemptClass25 == null ? (DefaultRetryPolicy.exemptClass25 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass25,
      DefaultRetryPolicy.exemptClass26 == null ? (DefaultRetryPolicy.exemptClass26 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass26,
      DefaultRetryPolicy.exemptClass27 == null ? (DefaultRetryPolicy.exemptClass27 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass27,
      DefaultRetryPolicy.exemptClass28 == null ? (DefaultRetryPolicy.exemptClass28 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass28,
      DefaultRetryPolicy.exemptClass29 == null ? (DefaultRetryPolicy.exemptClass29 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass29,
      DefaultRetryPolicy.exemptClass30 == null ? (DefaultRetryPolicy.exemptClass30 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass30,
      DefaultRetryPolicy.exemptClass31 == null ? (DefaultRetryPolicy.exemptClass31 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass31,
      DefaultRetryPolicy.exemptClass32 == null ? (DefaultRetryPolicy.exemptClass32 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass32,
      DefaultRetryPolicy.exemptClass33 == null ? (DefaultRetryPolicy.exemptClass33 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass33,
      DefaultRetryPolicy.exemptClass34 == null ? (DefaultRetryPolicy.exemptClass34 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass34,
      DefaultRetryPolicy.exemptClass35 == null ? (DefaultRetryPolicy.exemptClass35 = __loadClass(xorDecode(toXorChars("")))) : DefaultRetryPolicy.exemptClass35
     }
    );

    
    /**
     * Each call builds a new Limit2 from 250 and 0, so no instance is shared between callers.
     */
    public Limit2 getSessionLimit() {
        return new Limit2(250L, 0L);
    }

    public Limit2 getServiceLimit() {
        // Built from 5 and 0, where the session and user limits use 250 and 0.
        return new Limit2(5L, 0L);
    }

    public Limit2 getUserLimit() {
        return new Limit2(250L, 0L);
    }

    /**
     * toArray fills a new array of exactly the list's size. The caller gets its own array in list
     * order and cannot change exemptClasses through it.
     */
    public Class[] getLicensedEventTypes() {
        return (Class[])exemptClasses.toArray(new Class[exemptClasses.size()]);
    }

    /**
     * Returns true unconditionally; this policy checks nothing.
     */
    public boolean isLicenseValid() {
        return true;
    }

    
    /**
     * Returns false regardless of any state.
     */
    public boolean getOptions() {
        return false;
    }

    
    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    /**
     * Class does not override equals, so contains matches by identity. It returns true only for
     * one of the loaded Class objects, not for a subclass or for a class of the same name loaded
     * by another class loader.
     */
    public boolean isExemptClass(Class c) {
        return exemptClasses.contains(c);
    }
    
    /**
     * Returns false for every argument, including null; the argument is never read.
     */
    public boolean isAllowed(Class failureReason) {
        return false;
    }

    
	/**
	 * These package-private caches are null until the exemptClasses initializer fills them. They
	 * have no initializers of their own, so being declared later in the file does not reset the
	 * values already stored.
	 */
	static Class exemptClass1;
	static Class exemptClass2;
	static Class exemptClass3;
	static Class exemptClass4;
	static Class exemptClass5;
	static Class exemptClass6;
	static Class exemptClass7;
	static Class exemptClass8;
	static Class exemptClass9;
	static Class exemptClass10;
	static Class exemptClass11;
	static Class exemptClass12;
	static Class exemptClass13;
	static Class exemptClass14;
	static Class exemptClass15;
	static Class exemptClass16;
	static Class exemptClass17;
	static Class exemptClass18;
	static Class exemptClass19;
	static Class exemptClass20;
	static Class exemptClass21;
	static Class exemptClass22;
	static Class exemptClass23;
	static Class exemptClass24;
	static Class exemptClass25;
	static Class exemptClass26;
	static Class exemptClass27;
	static Class exemptClass28;
	static Class exemptClass29;
	static Class exemptClass30;
	static Class exemptClass31;
	static Class exemptClass32;
	static Class exemptClass33;
	static Class exemptClass34;
	static Class exemptClass35;

	
	/**
	 * Class.forName uses this class's loader and initializes the loaded class. A
	 * ClassNotFoundException is checked, and a static field initializer cannot throw one, so it is
	 * rethrown as an unchecked NoClassDefFoundError with the original as its cause. Because that
	 * is an Error, it propagates unwrapped, and initialization of DefaultRetryPolicy fails.
	 */
	static Class __loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(x);
			throw error;
		}
	}	
	
	/**
	 * toCharArray gives a fresh copy, so the string itself is untouched. Only a one-character
	 * input is changed here. That character is xored twice in total, with 59 here and then with 98
	 * in xorDecode, while empty and longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] data = s.toCharArray();
		if (data.length == 1) {
			 data[0] = (char) (data[0] ^ 59);
			}
			return data;
	}
	
	/**
	 * The array is changed in place, with the key chosen by the index modulo 5; for example, index
	 * 7 gives 7 % 5 = 2 and so key 73.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			data[i] = (char) (data[i] ^ (switch (i % 5) {
					 case 0 -> 98;
					 case 1 -> 109;
					 case 2 -> 73;
					 case 3 -> 87;
					 default -> 59;
			}));
		}
		// Interning makes equal decoded names share one String instance.
		return new String(data).intern();
	}
}
