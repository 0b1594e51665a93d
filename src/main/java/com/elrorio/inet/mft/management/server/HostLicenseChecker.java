/*
 * Binds itself in an EventContext as a license check handler. For each LicenseCheckRequest, it
 * joins its key with the license owner, host and type into one request string and sends it through
 * a ProtocolClient. The license is denied when the trimmed reply equals expectedHash, ignoring
 * case. Separators and labels come from the hashLines table, built once at class load. Protocol,
 * access and runtime failures are swallowed, and the request is then left undenied.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.protocol.ProtocolClient;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class HostLicenseChecker implements LicenseCheckHandler {

	private static final String defaultKey = decodeString(prepareKey(""));
	private static final String expectedHash = decodeString(prepareKey(""));
	private final String key;

	/**
	 * Requires a valid key string; the handler class to bind under is looked up by name on first
	 * use and cached in classRef.
	 */
	public HostLicenseChecker(EventContext context, String key) {
		Assert.isValidString(key);
		this.key = key;
		context.bind(classRef==null?(classRef=loadClass(hashLines[7])):classRef, this);
	}

	public HostLicenseChecker(EventContext context) {
		this(context, defaultKey);
	}

	/**
	 * A null host is replaced by a fixed placeholder before joining. Owner and type go through
	 * normalise, which fails on null, and that RuntimeException is caught like the protocol
	 * errors, so no denial is set.
	 */
	public void checkLicense(LicenseCheckRequest event) {
		License license = event.getLicense();
		try {
			String obfuscated = new StringBuffer().append(key).append(hashLines[4]).append(normalise(license.getOwner())).append(hashLines[3]).append(license.getHost()==null?hashLines[2]:license.getHost()).append(hashLines[6]).append(normalise(license.getType())).toString();
			String hash = new ProtocolClient().execute(obfuscated).getResult().trim();
			if (expectedHash.equalsIgnoreCase(hash)) {
				event.setDenied(new PermissionException(hashLines[5]));
			}
		} catch (AccessDeniedException e) {
		} catch (ProtocolException e) {
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Treats hashLines[0] as a regular expression and replaces every match with hashLines[1].
	 */
	private String normalise(String value) {
		return value.replaceAll(hashLines[0], hashLines[1]);
	}

	static Class classRef;

	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError that carries the original
	 * exception as its cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Only a one-character input gets an extra XOR with 44 before decoding; empty or longer input
	 * passes through unchanged.
	 */
	private static char[] prepareKey(String plain) {
		char[] cipher = plain.toCharArray();
		if (cipher.length == 1) {
			cipher[0] ^= 44;
		}
		return cipher;
	}

	// Reverses the repeating five-character XOR applied to the stored strings.
	private static String decodeString(char[] encoded) {
		// Works on the given array in place and interns the result, so equal decoded values share
		// one String instance.
		for (int idx = 0, len = encoded.length; idx < len; idx++) {
			int xorKey;
			switch (idx % 5) {
				case 0:
					xorKey = 108;
					break;
				case 1:
					xorKey = 90;
					break;
				case 2:
					xorKey = 26;
					break;
				case 3:
					xorKey = 70;
					break;
				default:
					xorKey = 44;
					break;
			}
			encoded[idx] ^= xorKey;
		}
		return new String(encoded).intern();
	}

	/**
	 * Read by index: 0 and 1 are the pattern and replacement in normalise, 2 is the host
	 * placeholder, 3, 4 and 6 are separators in checkLicense, 5 is the denial message, and 7 is
	 * the class name bound in the constructor.
	 */
	private static final String[] hashLines = {
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
			decodeString(prepareKey("")),
	};

}
