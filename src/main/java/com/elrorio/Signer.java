/*
 * Signs byte content and checks a signature against given content.
 */
package com.elrorio;

public interface Signer {
	public byte[] sign(byte[] content);

	public boolean verify(byte[] signature, byte[] content);
}
