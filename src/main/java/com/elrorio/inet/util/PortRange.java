package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.xml.DelegateEntry;

import java.util.BitSet;
import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * Defines and manages a range of port numbers.
 *
 */
public final class PortRange {
	
	public static final int MAX_VALUE = 65535;
	public static final int MIN_VALUE = 1;
	
	private final int lowerBound;
	private final int upperBound;
	private final BitSet ports;
	
	/** Cached class object, loaded on first use by {@link PortRange.Delegate}. */
	static Class portRangeClass;
	
	private static final String[] strings = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
	
	/**
	 * Creates a port range with minimum value <code>lower</code> and
	 * maximum value <code>upper</code>.
	 * 
	 * @param lower	the minimum value in the port range.
	 * @param upper the maximum value in the port range.
	 */
	public PortRange(int lower, int upper) {
		Assert.greaterOrEqual(upper, lower, strings[0]);
		Assert.inRangeInclusive(lower, MIN_VALUE, MAX_VALUE, strings[0]);
		Assert.inRangeInclusive(upper, MIN_VALUE, MAX_VALUE, strings[0]);
		this.lowerBound = lower;
		this.upperBound = upper;
		this.ports = new BitSet(upperBound - lowerBound);
	}

	/**
	 * Returns the minimum value in the port range.
	 * 
	 * @return	the minimum value in the port range.
	 */
	public int getLowerBound() {
		return this.lowerBound;
	}
	
	/**
	 * Returns the maximum value in the port range.
	 * 
	 * @return	the maximum value in the port range.
	 */
	public int getUpperBound() {
		return this.upperBound;
	}
	
	/**
	 * Temporarily allocates a port number from the port range.  If 
	 * allocatable port number exists in the range, it will be returned, 
	 * otherwise a <code>PortRange.AllocationException</code> will be thrown.
	 * The port number allocated by this method should be released back into
	 * the port range by calling <code>releasePort(int)</code>.
	 * 
	 * @return	allocated port number within the range.
	 */
	public synchronized int allocatePort() throws PortRange.AllocationException {
		int index = ports.nextClearBit(0);
		if(index == (upperBound - lowerBound + 1)) {
			throw new PortRange.AllocationException(strings[1]);
		}
		
		ports.set(index, true);
		return lowerBound + index;
	}
	
	/**
	 * Releases an allocated port back into port range.
	 * 
	 * @param port	allocated port to be released back into port range.
	 */
	public synchronized void releasePort(int port) {
		int index = port - lowerBound;
		ports.set(index, false);
	}
	
	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}
	
	/**
	 * First step of decoding an encoded string constant.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}
	
	/**
	 * Decodes an encoded string constant with a repeating five-value XOR key.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x5b;
					break;
				case 1:
					key = 0x08;
					break;
				case 2:
					key = 0x60;
					break;
				case 3:
					key = 0x03;
					break;
				default:
					key = 0x3b;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
	

	/**
	 * Thrown by {@link PortRange#allocatePort()} when every port of the range is allocated.
	 */
	public static class AllocationException extends Exception {

	    public AllocationException(String message) {
	        super(message);
	    }

	}

	public final static class Delegate implements DelegateEntry {

	  private static final String[] strings = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	  public Class getSupportedClass() {
	    return PortRange.portRangeClass == null ? (PortRange.portRangeClass = PortRange.loadClass(strings[2])) : PortRange.portRangeClass;
	  }

	  public PersistenceDelegate getDelegate() {
	    return new DefaultPersistenceDelegate(new String[] {strings[0], strings[1]});
	  }

	  // First step of decoding an encoded string constant.
	  private static char[] toXorChars(final String s) {
	    final char[] chars = s.toCharArray();
	    if (chars.length == 1) {
	      chars[0] ^= 0x76;
	    }
	    return chars;
	  }

	  // Decodes an encoded string constant with a repeating five-value XOR key.
	  private static String xorDecode(final char[] chars) {
	    for (int i = 0, n = chars.length; i < n; i++) {
	      final char c = chars[i];
	      final int key;
	      switch (i % 5) {
	        case 0:
	          key = 0x21;
	          break;
	        case 1:
	          key = 0x77;
	          break;
	        case 2:
	          key = 0x12;
	          break;
	        case 3:
	          key = 0x41;
	          break;
	        default:
	          key = 0x76;
	          break;
	      }
	      chars[i] = (char) (c ^ key);
	    }
	    return new String(chars).intern();
	  }

	}
}
