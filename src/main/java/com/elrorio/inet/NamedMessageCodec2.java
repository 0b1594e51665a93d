/*
 * Codec2 for a listed command with one Ipv4Endpoint parameter. Writing sends the command name,
 * then the endpoint formatted by Ipv4Formatter. Reading checks the name, ignoring case, parses the
 * next token into an endpoint and wraps it in a ParameterizedCommand for the session. The strings
 * table is built once when the class loads, and the command class is cached in a static field of
 * ParameterizedCommand.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec2 implements Codec2
{
	/**
	 * Index order: 0 is the description, 1 the command name, 2 the delimiter passed to every token
	 * call, and 3 the command class name.
	 */
	private static final String[] strings = new String[] {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	public String getCommandName()
	{
	    return strings[1];
	}

	
	public Class getCommandClass()
	{
	    return ParameterizedCommand.cachedClass == null ? (ParameterizedCommand.cachedClass = ParameterizedCommand.loadClass(strings[3])) : ParameterizedCommand.cachedClass;
	}

	
	public String getDescription()
	{
	    return strings[0];
	}

	
	public boolean isListed()
	{
	    return true;
	}

	
	public void writeCommand(Command message, OutputStream stream) throws IOException
	{
		// There is no class assertion here: a message of another type fails on this cast with
		// ClassCastException.
		ParameterizedCommand messageA = (ParameterizedCommand) message;
		MessageIO.writeToken(getCommandName(), strings[2], false, false, stream);
		// Differs from the name token only in the last flag. The parameter is written with true,
		// matching the true flag readToken uses for it in readCommand.
		MessageIO.writeToken(Ipv4Formatter.format(messageA.getParameters()), strings[2], false, true, stream);
	}

	
	public Command readCommand(Session connection, InputStream stream) throws IOException
	{
		if (MessageIO.readToken(stream, false, strings[2]).equalsIgnoreCase(getCommandName()))
		{
			// Runs only after the name matched. On a mismatch the method returns null without
			// reading a parameter.
			Ipv4Endpoint parameters = Ipv4Formatter.parse(MessageIO.readToken(stream, true, strings[2]));
			return new ParameterizedCommand(connection, parameters);
		}
		return null;
	}
	
	/**
	 * Only single-character input is changed, by XOR with a fixed value. Anything else is returned
	 * as its plain char array.
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x7c;
			return chars;
		}
		return chars;
	}

	// Reverses the XOR encoding of a string constant.
	private static String xorToString(char[] chars)
	{
		// Each char's key comes from its index mod 5. For example, index 5 wraps to case 0 (key
		// 27).
		for (int i = 0, len = chars.length; i < len; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 27;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
	
}
