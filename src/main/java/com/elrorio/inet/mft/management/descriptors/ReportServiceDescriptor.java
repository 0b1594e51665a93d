/*
 * Holds an array of Report objects and returns a fixed, class-wide description from toString.
 * Reports come in through the array constructor or setReports. The no-arg constructor leaves the
 * field null, and getReports hides that by returning an empty array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportSource;
import com.elrorio.inet.mft.audit.reporting.ReportHolder;
import com.elrorio.util.Assert;

public class ReportServiceDescriptor implements ServiceDescriptor, ReportHolder, ReportSource {

	private Report[] reports;
	
	private static final String description = decodeString(toXorChars(""));
	
	public ReportServiceDescriptor(Report[] reports) {
		setReports(reports);
	}
	
	public ReportServiceDescriptor() {
	}


	public Report[] getReports() {
		// While the field is unset, each call makes a new empty array, so callers never get null.
		// Filling that array does not set the field.
		return (reports != null) ? reports : new Report[0]; 
	}

	
	/**
	 * The caller's own array is stored, not a copy, so later changes to it show through
	 * getReports.
	 */
	public void setReports(Report[] reports) {
		com.elrorio.util.Assert.notNull(reports);
		this.reports = reports;
	}


	public String toString() {
		return description;
	}
	
	private static char[] toXorChars(String defaultString) {
		char[] chars = defaultString.toCharArray();
        if (chars.length == 1) {
        	// Only a one-char input is changed here, by XOR with 0x55; decodeString then applies
        	// its position key.
        	chars[0] ^= 0x55;
        }
		return chars;
	}
	
	// Undoes the XOR obfuscation of the string constants.
	private static String decodeString(char[] encodedString) {
		char[] chars = encodedString;
		for (int i = 0, length = chars.length; i < length; i++) {
			char xor;
			switch (i % 5) {
				case 0:  xor = 63; break;
				case 1:  xor = 100; break;
				case 2:  xor = 82; break;
				case 3:  xor = 58; break;
				default: xor = 85; break;
			}
			chars[i] ^= xor;
		}
		return new String(chars).intern();
	}
}
