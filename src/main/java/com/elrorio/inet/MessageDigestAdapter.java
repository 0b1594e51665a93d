/*
 * Wraps a JCA MessageDigest, looked up by algorithm and optional provider name, as a
 * ChannelBuffer. Writes feed the hash, and toByteArray finishes it, which also resets the digest
 * for reuse.
 */
package com.elrorio.inet;

import java.security.MessageDigest;

public class MessageDigestAdapter implements ChannelBuffer {

	private final MessageDigest digest;

	public MessageDigestAdapter(String algorithm, String provider) {
		try {
			this.digest = provider != null ?
					MessageDigest.getInstance(algorithm, provider) :
					MessageDigest.getInstance(algorithm);
		} catch (Exception ex) {
			// Any lookup failure becomes an IllegalArgumentException that carries only the
			// original message.
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	public int size() {
		return this.digest.getDigestLength();
	}

	public void write(byte b) {
		this.digest.update(b);
	}

	public void write(byte[] b) {
		this.digest.update(b);
	}

	public void write(byte[] b, int off, int len) {
		this.digest.update(b, off, len);
	}

	public byte[] toByteArray() {
		return this.digest.digest();
	}

	public void reset() {
		this.digest.reset();
	}
}
