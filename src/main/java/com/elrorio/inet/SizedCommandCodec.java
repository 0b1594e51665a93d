/*
 * MessageCodec4, type id 67, for NamedOffset messages as one text line. Writing builds 'C', a
 * header, a space, the offset, a space, the name and a newline, then encodes them with the charset
 * named in strings[0]. Reading takes one line, splits it on spaces, and uses the second token as
 * the offset and the third as the name.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SizedCommandCodec extends MessageCodec4
{
	private static final byte typeCode = (byte) 67;
	private static final String header = xorDecode(toXorChars(""));
	static Class cachedClass;

	public byte getTypeId()
	{
		return typeCode;
	}

	public Class getMessageClass()
	{
		// strings[1] holds the message class name. It is loaded on first call and cached in the
		// static field.
		return cachedClass == null ? (cachedClass = classForName(strings[1])) : cachedClass;
	}

	public Message readMessage(InputStream in) throws IOException
	{
		String commandLine = readLine(in);
		String[] tokens = StringTools.split(commandLine, " ", false);
		// Token 0 is ignored. For tokens [t, 42, f] the result has name f and offset 42. Fewer
		// than three tokens throws ArrayIndexOutOfBoundsException, and a non-numeric second token
		// throws NumberFormatException.
		return new NamedOffset(tokens[2], Long.parseLong(tokens[1]));
	}

	public void writeMessage(Message o, OutputStream out) throws IOException
	{
		boolean debug = MessageCodec4.debugMode;
		// Runs before anything is built, so the casts below only ever see a message that passed
		// the type check.
		checkType(o);
		StringBuffer sb = new StringBuffer();
		sb.append('C');
		sb.append(header);
		sb.append(" ");
		sb.append(((NamedOffset) o).getOffset());
		sb.append(" ");
		sb.append(((NamedOffset) o).getName());
		sb.append((char) 10);
		// The whole line is built in memory and sent in one write. An unsupported charset name
		// throws UnsupportedEncodingException, which is an IOException.
		out.write(sb.toString().getBytes(strings[0]));
		if (Event.eventToggle)
		{
			MessageCodec4.debugMode = !debug;
		}
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	

	/**
	 * Only a one-character string is XORed with a fixed value; other lengths return unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x4a;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorDecode(char[] chars)
	{
		// Key by index mod 5; index 4 takes the default branch (key 74).
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 64;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 18;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
	/**
	 * Declared after header, but it is read only from instance methods, which run after class
	 * initialization is done. Index 0 is the charset name and index 1 the message class name.
	 */
	private static final String[] strings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars(""))
	};
}
