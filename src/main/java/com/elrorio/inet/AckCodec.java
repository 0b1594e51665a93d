/*
 * Codec2 for a command that carries nothing but its name. Writing checks the command's class and
 * then writes the name as one token. Reading accepts a token that equals the name, ignoring case,
 * and builds a SimpleEventA for the session. The codec is not listed. Every text it uses comes
 * from the strings table, which is built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AckCodec implements Codec2
{
	/**
	 * Index order matters: 0 is the command name, 1 the description, 2 the assertion message, 3
	 * the delimiter argument for token reads and writes, and 4 the command class name.
	 */
	private static final String[] strings = new String[] {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars(""))
		};
	public String getCommandName()
	{
	    return strings[0];
	}

	
	public Class getCommandClass()
	{
	    // The loaded class is stored in a static field of SimpleEventA, so the lookup by name runs
	    // only while that field is still null.
	    return SimpleEventA.boundClass == null ? (SimpleEventA.boundClass = SimpleEventA.loadClass(strings[4])) : SimpleEventA.boundClass;
	}

	
	public String getDescription()
	{
	    return strings[1];
	}

	
	public boolean isListed()
	{
	    return false;
	}

	
	public void writeCommand(Command message, OutputStream stream) throws IOException
	{
		// Compares the message's runtime class with the command class, so an instance of a
		// subclass is checked as its own class.
		Assert.areEqual(message.getClass(), getCommandClass(), strings[2]);
		MessageIO.writeToken(getCommandName(), strings[3], false, false, stream);
	}

	
	public Command readCommand(Session connection, InputStream stream) throws IOException
	{
		// A token that doesn't match returns null rather than throwing.
		return MessageIO.readToken(stream, false, strings[3]).equalsIgnoreCase(getCommandName()) ? new SimpleEventA(connection) : null;
	}
	
	/**
	 * Only a one-character string is changed, by XOR of its single char with a fixed value. Any
	 * other length comes back as its plain char array.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x24;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		// Each char is XORed with a key picked by its index mod 5, so index 7 takes case 2 (key
		// 115). The result is interned, so equal constants share one instance.
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 123;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
}
