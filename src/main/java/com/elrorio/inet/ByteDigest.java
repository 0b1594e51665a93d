/*
 * Adapts a Sha1Digest to ChannelBuffer, so bytes written through the buffer calls feed a SHA-1
 * hash; each method forwards directly to the held digest.
 */
package com.elrorio.inet;

import com.elrorio.Sha1Digest;

public final class ByteDigest implements ChannelBuffer {

	private final Sha1Digest digest = new Sha1Digest();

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
