/*
 * Codec2 for a listed command that has no parameters. Writing checks the message's class against
 * the command class and sends the name as one token. Reading compares the next token with the
 * name, ignoring case, and returns a SimpleEventB for the session or null. The table of strings is
 * built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PingCodec3 implements Codec2
{
	/**
	 * Index order: 0 is the delimiter, 1 the command class name, 2 the assertion message, 3 the
	 * description, and 4 the command name.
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
	    return strings[4];
	}

	
	public Class getCommandClass()
	{
	    // Loads the class only while the static field on SimpleEventB is still null; later calls
	    // reuse the stored value.
	    return SimpleEventB.boundClass == null ? (SimpleEventB.boundClass = SimpleEventB.loadClass(strings[1])) : SimpleEventB.boundClass;
	}

	
	public String getDescription()
	{
	    return strings[3];
	}

	
	public boolean isListed()
	{
	    return true;
	}

	
	public void writeCommand(Command message, OutputStream stream) throws IOException
	{
		// Runs before any bytes are written, so a message of the wrong class leaves the stream
		// untouched by this call.
		Assert.areEqual(message.getClass(), getCommandClass(), strings[2]);
		MessageIO.writeToken(getCommandName(), strings[0], false, false, stream);
	}

	
	public Command readCommand(Session connection, InputStream stream) throws IOException
	{
		// null signals a name mismatch; no exception is thrown for it.
		return MessageIO.readToken(stream, false, strings[0]).equalsIgnoreCase(getCommandName()) ? new SimpleEventB(connection) : null;
	}
	
	/**
	 * A one-character string is XORed with a fixed value; strings of any other length pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x48;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		// Keys cycle every five chars by i % 5, so index 9 uses the default branch (key 72).
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 99;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 72;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
}
