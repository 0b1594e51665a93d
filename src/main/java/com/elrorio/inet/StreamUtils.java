/*
 * Hashing helpers that read at most a given number of bytes from a stream in 8192-byte chunks.
 * checksum returns a CRC32 value. readInto feeds the bytes to a supplied Digest and returns its
 * digest, and readBytes does the same with a new Sha1Digest2.
 */
package com.elrorio.inet;

import com.elrorio.Digest;
import com.elrorio.Sha1Digest2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamUtils {
	
	public static long checksum(InputStream is, long size) throws IOException {
		CheckedInputStream cis = new CheckedInputStream(is, new CRC32());
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		long remains = size;
		long len = remains > buffer.length ? buffer.length : remains;
		// The read runs before the remains test, so once remains hits zero one more read asks for
		// 0 bytes and gets 0, and then the loop ends. For example, size 10000 reads 8192, then
		// 1808, then 0. A negative size gives a negative length and makes read throw.
		while ((count = cis.read(buffer, 0, (int) len)) != -1 && remains > 0) {
			remains -= count;
			len = remains > buffer.length ? buffer.length : remains;
		}
		return cis.getChecksum().getValue();
	}

	public static byte[] readBytes(InputStream is, long size) throws IOException {
		return readInto(is, size, new Sha1Digest2());
	}

	public static byte[] readInto(InputStream is, long size, Digest dg) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		long remains = size;
		long bytesToRead = remains > buffer.length ? buffer.length : remains;
		// Only the len bytes actually read are hashed, and remains shrinks by that count, so short
		// reads are handled; the loop also stops early at end of stream.
		while ((len = is.read(buffer, 0, (int) bytesToRead)) != -1 && remains > 0) {
			remains -= len;
			dg.update(buffer, 0, len);
			bytesToRead = remains > buffer.length ? buffer.length : remains;
		}
		return dg.digest();
	}
	
	private static final int BUFFER_SIZE = 8192;
	
}
