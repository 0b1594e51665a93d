/*
 * Holds four lists of algorithm names (kexes, ciphers, macs and compressions) as a Configuration.
 * The four-array constructor and the copy constructor send every value through the setters, so
 * each list passes the same length check with one shared message. The no-arg constructor skips the
 * setters and leaves all four fields null, and the getters turn null into empty arrays.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {

	private String[] supportedKexes;
	private String[] supportedCiphers;
	private String[] supportedMacs;
	private String[] supportedCompressions;
	
	private static final String algorithmsMessage = decodeString(toXorChars(""));
	
	public SftpAlgorithms(String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions) {		
		setSupportedKexes(supportedKexes);
		setSupportedCiphers(supportedCiphers);
		setSupportedMacs(supportedMacs);
		setSupportedCompressions(supportedCompressions);
	}

	public SftpAlgorithms(SftpAlgorithms algorithms) {
		// The source's arrays are passed on as they are, so both objects share them. Copying a
		// no-arg instance hands new empty arrays to the setters, and so to their length checks.
		this(
				algorithms.getSupportedKexes(),
				algorithms.getSupportedCiphers(),
				algorithms.getSupportedMacs(),
				algorithms.getSupportedCompressions());
	}
	
	public SftpAlgorithms() {
	}

	public String[] getSupportedKexes() {
		// Returns a new empty array while the field is unset. Once set, the stored array itself is
		// returned, so a caller's edits change this object.
		return (supportedKexes != null) ? supportedKexes : new String[0];
	}

	public void setSupportedKexes(String[] keyExchangeAlgorithms) {
		// A null array throws NullPointerException on .length before Assert.greater runs.
		// Otherwise the length goes to Assert.greater with a bound of 0 and algorithmsMessage.
		Assert.greater(keyExchangeAlgorithms.length, 0L, algorithmsMessage);
		this.supportedKexes = keyExchangeAlgorithms;
	}

	public String[] getSupportedCiphers() {
		return (supportedCiphers != null) ? supportedCiphers : new String[0];
	}

	public void setSupportedCiphers(String[] cipherAlgorithms) {
		Assert.greater(cipherAlgorithms.length, 0L, algorithmsMessage);
		this.supportedCiphers = cipherAlgorithms;
	}

	public String[] getSupportedMacs() {
		return (supportedMacs != null) ? supportedMacs : new String[0];
	}

	public void setSupportedMacs(String[] macAlgorithms) {
		Assert.greater(macAlgorithms.length, 0L, algorithmsMessage);
		this.supportedMacs = macAlgorithms;
	}

	
	public String[] getSupportedCompressions() {
		return (supportedCompressions != null) ? supportedCompressions : new String[0];
	}

	
	public void setSupportedCompressions(String[] supportedCompressions) {
		Assert.greater(supportedCompressions.length, 0L, algorithmsMessage);
		this.supportedCompressions = supportedCompressions;
	}
	
	private static char[] toXorChars(String defaultString) {
		char[] chars = defaultString.toCharArray();
        if (chars.length == 1) {
        	// Only a one-char input is changed here, by XOR with 0x8.
        	chars[0] ^= 0x8;
        }
		return chars;
	}
	
	// Undoes the XOR obfuscation of the string constants.
	private static String decodeString(char[] encodedString) {
		char[] chars = encodedString;
		for (int i = 0, length = chars.length; i < length; i++) {
			char xor;
			switch (i % 5) {
				case 0:  xor = 95; break;
				case 1:  xor = 109; break;
				case 2:  xor = 40; break;
				case 3:  xor = 103; break;
				default: xor = 8; break;
			}
			chars[i] ^= xor;
		}
		return new String(chars).intern();
	}
}
