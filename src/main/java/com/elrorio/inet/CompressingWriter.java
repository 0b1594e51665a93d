/*
 * Compresses each chunk passed to write with one deflate stream that stays open across calls, and
 * writes the compressed bytes to the given stream. Each call ends with a partial flush, so a
 * chunk's output can go out at once while the compressor keeps its history. A single output buffer
 * is grown when needed and reused by later calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Message compressor used by compression algorithm.
 */
class CompressingWriter implements Mac2 {

	/**
	 * This object lives as long as the writer and carries state from call to call, so chunks must
	 * be written in stream order.
	 */
	private final ZStream2 deflater = new ZStream2();
	private byte[] buffer;

	private final static String errorMessage = decodeString(xorChars(""));

	public CompressingWriter(int bufferSize) {
		// default compression level
		deflater.deflateInit(-1);
		buffer = new byte[bufferSize];
	}

	public void write(byte[] data, int offset, int length, OutputStream out)
			throws IOException {
		// expand buffer
		ensureCapacity(length);
		// setup
		deflater.nextIn = data;
		deflater.nextInIndex = offset;
		deflater.availIn = length;
		deflater.nextOut = buffer;
		deflater.nextOutIndex = 0;
		deflater.availOut = buffer.length;
		// compress with a partial flush
		int z = deflater.deflate(1);
		// Any nonzero status fails the write, and the status code is appended to the message.
		if (z != 0) {
			throw new IOException(errorMessage + z);
		}
		// write
		int compressed = buffer.length - deflater.availOut;
		out.write(buffer, 0, compressed);
	}

	/**
	 * Does the same as write, but rethrows any IOException wrapped in a RuntimeException.
	 */
	public void writeBytes(byte[] data, int offset, int length, OutputStream out) {
		try {
			write(data, offset, length, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void ensureCapacity(int capacity) {
		// Keeps room for twice the input. For a 1000-byte chunk, a 1024-byte buffer is replaced by
		// a 2000-byte one, while a 4096-byte buffer is kept.
		if (buffer.length < 2 * capacity) {
			buffer = new byte[2 * capacity];
		}
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x51);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 36);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 125);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 126);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 74);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 81);
			}
		}
		return new String(chars).intern();
	}
}
