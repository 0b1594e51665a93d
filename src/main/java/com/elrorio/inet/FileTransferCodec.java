/*
 * Binary MessageCodec5, type code 6, for RangeDataCommand. write sends the id as an unsigned int,
 * then the data bytes, the offset as a long and the checksum bytes. read pulls the same four
 * fields in the same order and rebuilds the command for the session. The payload class is resolved
 * by name once and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTransferCodec implements MessageCodec5
{
	private static final String strings = xorToString(toXorChars(""));
	static Class cachedClass;

	public int getTypeCode()
	{
		return 6;
	}

	public Class[] getPayloadClasses()
	{
		// Returns a new one-element array on each call. The Class inside is loaded lazily and
		// reused.
		return new Class[] { cachedClass == null ? (cachedClass = classForName(strings)) : cachedClass };
	}

	public void write(Message2 command, OutputStream out) throws IOException
	{
		// A message of any other type fails here with ClassCastException.
		RangeDataCommand message = (RangeDataCommand) command;
		UnsignedInt.writeUnsignedInt(message.getId(), out);
		ByteBlock.writeBytes(message.getData(), out);
		LongValue.writeLong(message.getOffset(), out);
		ByteBlock.writeBytes(message.getChecksum(), out);
	}

	public Message2 read(Session c, InputStream in) throws IOException
	{
		// Field order must mirror write exactly, since the stream carries no tags to tell the
		// fields apart.
		long id = UnsignedInt.readInt(in);
		byte[] data = ByteBlock.readBytes(in);
		long offset = LongValue.readLong(in);
		byte[] checksum = ByteBlock.readBytes(in);
		return new RangeDataCommand(c, id, data, offset, checksum);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked lookup failure into an Error with the original exception as its
			// cause, so callers need no try block.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	

	/**
	 * Only a one-character input is altered, by XOR with a fixed value. Longer or empty input is
	 * returned unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x31;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		// Index i takes its key from i % 5, so i = 6 uses case 1 (key 62).
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 98;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 49;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}

}
