/*
 * Tracks a usage limit for a directory against its current usage. init sets the directory and
 * recursion, then measures usage through FileTools.getLength. spaceTaken adds to the count between
 * measurements, and syncState replaces the count with a fresh measurement. isExceeded compares the
 * two under the same lock.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

public class DirectoryQuota {
	/**
	 * The limit, checked against 0 when it is set. The no-argument constructor leaves it at 0, so
	 * any non-negative usage counts as exceeded.
	 */
	private long value;
	private long currentValue;
	
	/**
	 * Stays null until init is called; syncState measures this directory.
	 */
	private File directory;
	private boolean recursive;
	
	
	public DirectoryQuota(long value) {
		setValue(value);
	}

	public DirectoryQuota() {
	}
	

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		Assert.greaterOrEqual(value, 0, message);
		
		this.value = value;
	}


	public long getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}


	public void init(String directoryPathname, boolean recursive) {
		this.directory = new File(directoryPathname);
		this.recursive = recursive;
		
		syncState();
	}

	
	public synchronized void spaceTaken(long space) {
		Assert.greaterOrEqual(space, 0, message);
		
		// This count holds only until the next syncState, which overwrites it with the measured
		// value.
		this.currentValue += space;
	}
	
	public synchronized void syncState() {
		this.currentValue = FileTools.getLength(directory, recursive);
	}
	
	/**
	 * Reaching the limit counts as exceeded: a limit of 100 with usage of 100 returns true.
	 */
	public synchronized boolean isExceeded() {
		return value <= currentValue;
	}
	
	
	/**
	 * Decoded once, when the class loads.
	 */
	private static final String message = decode(toChars(""));

	private static char[] toChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			// Only a one-character string gets this extra XOR with 4 before decode.
			chars[0] ^= 4;
		}
		return chars;
	}

	// Decodes an encoded string constant with a repeating XOR key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters; index 6 gives 6 % 5 = 1, so key 37.
			switch (i % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 21;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 4;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
