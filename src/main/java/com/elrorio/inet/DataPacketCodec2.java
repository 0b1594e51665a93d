/*
 * Serializes and parses the message with type code 20 as a KeyValueCommand: a 32-bit unsigned id,
 * then the key bytes, then the value bytes, each block written through ByteBlock. read consumes
 * the fields in the same order that write produces them and attaches the session it is given. The
 * payload class is loaded by name on the first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacketCodec2 implements MessageCodec5
{
	static Class valueClass;
	private final static String strings = DataPacketCodec2.decodeString(DataPacketCodec2.xorChars(""));


	public int getTypeCode()
	{
		return 20;
	}


	public Class[] getPayloadClasses()
	{
		// Loads the class on the first call and returns the cached one afterwards.
		return new Class[]{valueClass != null ? valueClass : (valueClass = DataPacketCodec2.loadClass(DataPacketCodec2.strings))};
	}


	public void write(Message2 message, OutputStream out) throws IOException
	{
		// Assumes the message is a KeyValueCommand; any other type fails with ClassCastException.
		KeyValueCommand cmd = (KeyValueCommand)message;
		UnsignedInt.writeUnsignedInt(cmd.getId(), out);
		ByteBlock.writeBytes(cmd.getKeyBytes(), out);
		ByteBlock.writeBytes(cmd.getValueBytes(), out);
	}


	public Message2 read(Session conn, InputStream in) throws IOException
	{
		long id = UnsignedInt.readUnsignedInt(in);
		byte[] keyBytes = ByteBlock.readBytes(in);
		byte[] valBytes = ByteBlock.readBytes(in);
		return new KeyValueCommand(conn, id, keyBytes, valBytes);
	}

	/**
	 * Turns a missing class into a NoClassDefFoundError that carries the lookup exception as its
	 * cause.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			final NoClassDefFoundError noClassDef = new NoClassDefFoundError();
			noClassDef.initCause(e);
			throw noClassDef;
		}
	}

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		if(chars.length == 1)
		{
			chars[0] = (char)(chars[0] ^ 0x67);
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
					chars[i] = (char)(chars[i] ^ 35);
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 18);
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 43);
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 30);
					break;
				default:
					chars[i] = (char)(chars[i] ^ 103);
			}
		}
		return new String(chars).intern();
	}
}
