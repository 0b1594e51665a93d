package com.elrorio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts files, byte arrays and streams for a recipient key, signing them
 * when a signing key is given.
 */
public interface Encryptor
{
	/**
	 * The three flags work the same way for files, byte arrays and streams.
	 */
	public abstract void encryptFile(File fileToEncrypt, File encryptedFile, boolean asciiArmored, boolean integrityCheck, boolean compressed) throws IOException;

	/**
	 * Returns the encrypted form of the given bytes.
	 */
	public abstract byte[] encryptBytes(byte[] bytesToEncrypt, boolean asciiArmored, boolean integrityCheck, boolean compressed) throws IOException;

	public abstract void encryptStream(InputStream incomingStream, OutputStream encryptedStream, boolean asciiArmored, boolean integrityCheck, boolean compressed) throws IOException;
}
