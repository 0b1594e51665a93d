/*
 * Holds a configuration made of a startup banner, software version and auth banner, four arrays of
 * algorithm names, a connection timeout and two optional buffer sizes. Every constructor except
 * the no-arg one goes through the setters, so the null, length and timeout checks apply. The map
 * constructor first copies a base configuration, then overrides only the entries found under the
 * public key constants. Those keys and the check message are built at class load by toXorChars and
 * then decodeString, so map entries must use keys equal to these constants. Getters turn unset
 * strings into "" and unset arrays into empty arrays.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration implements Configuration {

	/**
	 * These are the keys read by the map constructor. The buffer sizes have no key, so they come
	 * only from the base configuration.
	 */
	public final static String STARTUP_BANNER = decodeString(toXorChars(""));
	public final static String SOFTWARE_VERSION = decodeString(toXorChars(""));
	public final static String AUTH_BANNER = decodeString(toXorChars(""));
	public final static String SUPPORTED_KEXES = decodeString(toXorChars(""));
	public final static String SUPPORTED_CIPHERS = decodeString(toXorChars(""));
	public final static String SUPPORTED_MACS = decodeString(toXorChars(""));
	public final static String SUPPORTED_COMPRESSIONS = decodeString(toXorChars(""));
	public final static String CONNECTION_TIMEOUT = decodeString(toXorChars(""));
	
	private String startupBanner;
	private String softwareVersion;
	private String authBanner;
	private String[] supportedKexes;
	private String[] supportedCiphers;
	private String[] supportedMacs;
	private String[] supportedCompressions;
	/**
	 * This is a primitive, so the no-arg constructor leaves it at 0 rather than null.
	 */
	private long connectionTimeout;
	/**
	 * Null is allowed here; neither buffer-size setter checks its argument.
	 */
	private Integer receiveBufferSize;
	private Integer sendBufferSize;
	
	private static final String configMessage = decodeString(toXorChars(""));
	
	public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner, String[] keyExchangeAlgorithms, String[] cipherAlgorithms, String[] macAlgorithms, String[] compressionAlgorithms, long connectionTimeout, Integer receiveBufferSize, Integer sendBufferSize) {		
		setStartupBanner(startupBanner);
		setSoftwareVersion(softwareVersion);
		setAuthBanner(authBanner);
		setSupportedKexes(keyExchangeAlgorithms);
		setSupportedCiphers(cipherAlgorithms);
		setSupportedMacs(macAlgorithms);
		setSupportedCompressions(compressionAlgorithms);
		setConnectionTimeout(connectionTimeout);
		setReceiveBufferSize(receiveBufferSize);
		setSendBufferSize(sendBufferSize);
	}

	public SftpConfiguration(SftpConfiguration configuration) {
		// Passes the source's getter results, so an unset source hands "" strings and empty arrays
		// to the setters, whose length checks then see 0. The arrays themselves are shared with
		// the source.
		this(
				configuration.getStartupBanner(), 
				configuration.getSoftwareVersion(), 
				configuration.getAuthBanner(), 
				configuration.getSupportedKexes(), 
				configuration.getSupportedCiphers(), 
				configuration.getSupportedMacs(),
				configuration.getSupportedCompressions(), 
				configuration.getConnectionTimeout(),
				configuration.getReceiveBufferSize(),
				configuration.getSendBufferSize());
	}

	public SftpConfiguration(
			SftpConfiguration configuration, Map map)
	{
		this(configuration);
		// A null map leaves a plain copy of the base configuration.
		if (map == null) {
			return;
		}
		
		// Each value is cast to the type its setter takes, so a value of another type under a key
		// throws ClassCastException. A missing or null entry keeps the copied value.
		String startupBanner = (String)map.get(STARTUP_BANNER);
		if (startupBanner != null) {
			setStartupBanner(startupBanner);
		}
		
		String softwareVersion = (String)map.get(SOFTWARE_VERSION);
		if (softwareVersion != null) {
			setSoftwareVersion(softwareVersion);
		}
		
		String authBanner = (String)map.get(AUTH_BANNER);
		if (authBanner != null) {
			setAuthBanner(authBanner);
		}
		
		String[] supportedKexes = (String[])map.get(SUPPORTED_KEXES);
		if (supportedKexes != null) {
			setSupportedKexes(supportedKexes);
		}
		
		String[] supportedCiphers = (String[])map.get(SUPPORTED_CIPHERS);
		if (supportedCiphers != null) {
			setSupportedCiphers(supportedCiphers);
		}
		
		String[] supportedMacs = (String[])map.get(SUPPORTED_MACS);
		if (supportedMacs != null) {
			setSupportedMacs(supportedMacs);
		}
		
		String[] supportedCompressions = (String[])map.get(SUPPORTED_COMPRESSIONS);
		if (supportedCompressions != null) {
			setSupportedCompressions(supportedCompressions);
		}
		
		// The timeout must be stored as a Long; an Integer fails the cast. It is then unboxed into
		// setConnectionTimeout, which checks it again.
		Long connectionTimeout = (Long)map.get(CONNECTION_TIMEOUT);
		if (connectionTimeout != null) {
			setConnectionTimeout(connectionTimeout);
		}
	}
	
	public SftpConfiguration() {
	}

	public String getStartupBanner() {
		// Returns "" instead of null, so callers can compare or concatenate without a null test.
		return (startupBanner != null) ? startupBanner : ""; 
	}

	public void setStartupBanner(String startupBanner) {
		com.elrorio.util.Assert.notNull(startupBanner);
		this.startupBanner = startupBanner;
	}

	public String getSoftwareVersion() {
		return (softwareVersion != null) ? softwareVersion : ""; 
	}

	public void setSoftwareVersion(String softwareVersion) {
		com.elrorio.util.Assert.notNull(softwareVersion);
		this.softwareVersion = softwareVersion;
	}

	public String getAuthBanner() {
		return (authBanner != null) ? authBanner : ""; 
	}

	public void setAuthBanner(String authBanner) {
		com.elrorio.util.Assert.notNull(authBanner);
		this.authBanner = authBanner;
	}

	public String[] getSupportedKexes() {
		return (supportedKexes != null) ? supportedKexes : new String[0];
	}

	public void setSupportedKexes(String[] keyExchangeAlgorithms) {
		// A null array throws NullPointerException on .length before Assert.greater runs.
		// Otherwise the length goes to Assert.greater with a bound of 0 and configMessage.
		Assert.greater(keyExchangeAlgorithms.length, 0L, configMessage);
		this.supportedKexes = keyExchangeAlgorithms;
	}

	public String[] getSupportedCiphers() {
		return (supportedCiphers != null) ? supportedCiphers : new String[0];
	}

	public void setSupportedCiphers(String[] cipherAlgorithms) {
		Assert.greater(cipherAlgorithms.length, 0L, configMessage);
		this.supportedCiphers = cipherAlgorithms;
	}

	public String[] getSupportedMacs() {
		return (supportedMacs != null) ? supportedMacs : new String[0];
	}

	public void setSupportedMacs(String[] macAlgorithms) {
		Assert.greater(macAlgorithms.length, 0L, configMessage);
		this.supportedMacs = macAlgorithms;
	}

	public String[] getSupportedCompressions() {
		return (supportedCompressions != null) ? supportedCompressions : new String[0];
	}

	public void setSupportedCompressions(String[] supportedCompressions) {
		Assert.greater(supportedCompressions.length, 0L, configMessage);
		this.supportedCompressions = supportedCompressions;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}


	public void setConnectionTimeout(long connectionTimeout) {
		// The value goes to Assert.greaterOrEqual with a bound of 0 and configMessage. All three
		// non-default constructors reach this check, because the map constructor copies through
		// the main constructor first.
		Assert.greaterOrEqual(connectionTimeout, 0L, configMessage);
		this.connectionTimeout = connectionTimeout;
	}


	
	public Integer getReceiveBufferSize() {
		return receiveBufferSize;
	}

	
	public void setReceiveBufferSize(Integer receiveBufferSize) {
		// No check is made, so null or any int is stored as given.
		this.receiveBufferSize = receiveBufferSize;
	}

	
	public Integer getSendBufferSize() {
		return sendBufferSize;
	}

	
	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}
	
	private static char[] toXorChars(String defaultString) {
		char[] chars = defaultString.toCharArray();
        if (chars.length == 1) {
        	// Only a one-char input is changed here, by XOR with 0x60.
        	chars[0] ^= 0x60;
        }
		return chars;
	}
	
	// Undoes the XOR obfuscation of the string constants.
	private static String decodeString(char[] encodedString) {
		char[] chars = encodedString;
		// Changes the array in place, XORing each char with a key picked by its index modulo 5.
		// Index 4 takes the default key 96, and index 5 wraps back to 121.
		for (int i = 0, length = chars.length; i < length; i++) {
			char xor;
			switch (i % 5) {
				case 0:  xor = 121; break;
				case 1:  xor = 5; break;
				case 2:  xor = 79; break;
				case 3:  xor = 97; break;
				default: xor = 96; break;
			}
			chars[i] ^= xor;
		}
		return new String(chars).intern();
	}
}
