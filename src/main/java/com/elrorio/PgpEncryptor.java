/*
 * Encrypts files, byte arrays or streams into OpenPGP output. All three entry points end in
 * encryptNamedStream, which wraps the destination in a PgpEncryptingStream built from the keys and
 * algorithm ids stored at construction, copies the input into it and closes it. encryptFile opens
 * and closes its own file streams. encryptBytes collects the result in memory. encryptStream first
 * copies the whole input into an in-memory buffer before encrypting. The file name passed on is
 * the source file's name for files and a class-wide default otherwise.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

class PgpEncryptor implements Encryptor {
	private final PGPPublicKey publicKey;			
	private final int cipherAlgorithm;		
	private final PGPPrivateKey privateKey;			
	private final int hashAlgorithm;	
	private final int compressionAlgorithm;			
	private final String userId;

	public PgpEncryptor(
			final PGPPublicKey publicKey,			
			final int cipherAlgorithm,		
			final PGPPrivateKey privateKey,			
			final int hashAlgorithm,	
		 	final int compressionAlgorithm,			
			final String userId)
	{
		this.publicKey = publicKey;
		this.cipherAlgorithm = cipherAlgorithm;
		this.privateKey = privateKey;
		this.hashAlgorithm = hashAlgorithm;
		this.compressionAlgorithm = compressionAlgorithm;

		// Only userId is checked. Either key may be null here, as PgpFactory passes null when a
		// key record or signing key is absent.
		Assert.notNull(userId);
		this.userId = userId;
	}

	public void encryptFile(
			final File fileToEncrypt, final File encryptedFile, boolean asciiArmored, boolean integrityCheck, boolean compressed)
		throws IOException
	{
		// Declared outside the try so the finally block can close whichever streams were opened,
		// even when opening the output file or encrypting fails.
		InputStream fis = null;
		OutputStream fos = null;
		try
		{
			fis = new FileInputStream(fileToEncrypt);
			fos = new FileOutputStream(encryptedFile);
			// The source file's own name is passed on as the file name, whereas encryptBytes and
			// encryptStream pass defaultFileName.
			encryptNamedStream(fis, fos, fileToEncrypt.getName(), asciiArmored, integrityCheck, compressed);
		}
		finally
		{
			IOTools.close(fis);
			IOTools.close(fos);
		}
	}

	public byte[] encryptBytes(
			final byte[] bytesToEncrypt, boolean asciiArmored, boolean integrityCheck, boolean compressed)
		throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytesToEncrypt);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		encryptNamedStream(bais, baos, defaultFileName, asciiArmored, integrityCheck, compressed);
		// Read only after encryptNamedStream has closed the PGP stream, so the array holds
		// everything written to baos during encryption.
		return baos.toByteArray();
	}

	public void encryptStream(
			final InputStream incomingStream, final OutputStream encryptedStream, boolean asciiArmored, boolean integrityCheck, boolean compressed)
		throws IOException
	{
		// Buffers the whole input in memory first. encryptNamedStream then reads from the buffer
		// and takes the buffer stream's available() as the length, rather than that of the
		// original stream.
		InputStream bis = bufferStream(incomingStream);		
		encryptNamedStream(bis, encryptedStream, defaultFileName, asciiArmored, integrityCheck, compressed);
	}

	protected void encryptNamedStream(final InputStream incomingStream, final OutputStream encryptedStream,
			String fileName, boolean asciiArmored, boolean integrityCheck, boolean compressed) throws IOException {
		// available() is queried once, before any data is copied, and handed to the encrypting
		// stream as a length. new Date() stamps the current time.
		PgpEncryptingStream pgpStream =
			new PgpEncryptingStream(encryptedStream, cipherAlgorithm, publicKey, privateKey, hashAlgorithm, compressionAlgorithm, userId, fileName, incomingStream.available(), new Date(), asciiArmored, integrityCheck, compressed);

		IOTools.copy(incomingStream, pgpStream);
		// Closed right after the copy, before the caller goes on to use or close encryptedStream.
		IOTools.close(pgpStream);
	}

	protected InputStream bufferStream(InputStream incomingStream) throws IOException
	{
		// Passes 1024 * 1024 = 1,048,576 as the buffer's size argument.
		AdaptiveBuffer ab = new AdaptiveBuffer(1024 * 1024);
		IOTools.copy(incomingStream, new BufferOutputStream(ab));
		return new BufferInputStream(ab);
	}

	/**
	 * Built once at class load by running decodeToChars and then xorDecode.
	 */
	private static final String defaultFileName = xorDecode(decodeToChars(""));
	/**
	 * Converts the string to a new char array. Only when it has exactly one char is that char
	 * XORed with a fixed value; other lengths pass through unchanged.
	 */
	private static char[] decodeToChars(final String stringToOffset) {
		final char[] chars = stringToOffset.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 101;
		return chars;
	}
	/**
	 * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
	 * string. For example, index 7 uses the key for 7 % 5 = 2. The passed array is overwritten.
	 */
	private static String xorDecode(final char[] chars) {
		int charsLen = chars.length;
		char[] decodedChars = chars;
		for (int i = 0; charsLen > i; i++) {
			decodedChars[i] = ((char) (decodedChars[i] ^ getXorKey(i)));
		}
		return new String(decodedChars).intern();
	}
	/**
	 * Returns one of five fixed keys; the pattern repeats every five positions.
	 */
	private static int getXorKey(final int i) {
		int result;
		switch (i % 5) {
			case 0: {
				result = 63;
				break;
			}
			case 1: {
				result = 12;
				break;
			}
			case 2: {
				result = 18;
				break;
			}
			case 3: {
				result = 120;
				break;
			}
			default: {
				result = 101;
			}
		}
		return result;
	}

}
