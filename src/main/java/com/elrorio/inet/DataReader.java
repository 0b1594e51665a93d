/*
 * Reads binary fields from a stream: big-endian 32-bit ints, byte blocks preceded by a 4-byte
 * length, strings decoded from such blocks, and big integers whose prefix counts bits. All reads
 * go through one DataInputStream, so calls must follow the field order of the data. A stream that
 * ends too early fails with EOFException from readFully.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader
{
	private final DataInputStream input;

	public DataReader(InputStream in)
	{
		super();
		// preconditions
		Assert.notNull(in);
		this.input = new DataInputStream(in);
	}

	public int readInt() throws IOException
	{
		return this.input.readInt();
	}

	public byte[] readBytes() throws IOException
	{
		try
		{
			// A negative length, or one too large to allocate, is reported as an IOException
			// instead of escaping as a runtime exception or error.
			byte[] result = new byte[this.input.readInt()];
			this.input.readFully(result);
			return result;
		}
		catch(NegativeArraySizeException e0)
		{
			throw new IOException(MESSAGE);
		}
		catch(OutOfMemoryError e1)
		{
			throw new IOException(MESSAGE);
		}
	}

	public String readString() throws IOException
	{
		return new String(this.readBytes(), CHARSET);
	}

	public BigInteger readBigInteger() throws IOException
	{
		// the length is given in bits
		int bytes = (this.readInt() + 7) / 8;
		// result
		if(bytes == 0)
		{
			// A zero length yields the value zero without reading any bytes.
			return new BigInteger(new byte[1]);
		}
		else
		{
			try
			{
				byte[] result = new byte[bytes];
				this.input.readFully(result);
				return new BigInteger(stripSign(result));
			}
			catch(NegativeArraySizeException e0)
			{
				throw new IOException(MESSAGE);
			}
			catch(OutOfMemoryError e1)
			{
				throw new IOException(MESSAGE);
			}
		}
	}

	/**
	 * Prepend a zero byte when the top bit is set, so the value reads as positive.
	 */
	private byte[] stripSign(byte[] bytes)
	{
		// For example, the single byte 0x80 becomes 0x00 0x80 and reads as 128 instead of -128.
		// Arrays whose first byte is below 0x80 are returned unchanged.
		if(bytes.length < 1 || bytes[0] >= 0)
		{
			return bytes;
		}
		else
		{
			byte[] result = new byte[bytes.length + 1];
			System.arraycopy(bytes, 0, result, 1, bytes.length);
			return result;
		}
	}

	private static final String MESSAGE = decodeString(DataReader.xorChars(""));

	private static final String CHARSET = decodeString(xorChars(""));

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		if(chars.length == 1)
		{
			chars[0] = (char)(chars[0] ^ 0x38);
		}
		return chars;
	}


	private static String decodeString(char[] chars)
	{
		for(int i = 0, l = chars.length; i < l; ++i)
		{
			switch(i % 5)
			{
				case 0:
					chars[i] = (char)(chars[i] ^ 119);
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 18);
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 103);
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 2);
					break;
				default:
					chars[i] = (char)(chars[i] ^ 56);
			}
		}
		return new String(chars).intern();
	}
}
