package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec implements Codec2
{

	public String getCommandName()
	{
		return strings[1];
	}

	public Class getCommandClass()
	{
		return ChangeDirectoryEvent.cachedClass == null
			? ChangeDirectoryEvent.cachedClass = ChangeDirectoryEvent.loadClass(strings[0])
			: ChangeDirectoryEvent.cachedClass;
	}

	public String getDescription()
	{
		return strings[3];
	}

	public boolean isListed()
	{
		return false;
	}

	public void writeCommand(Command command, OutputStream output) throws IOException 
	{
		ChangeDirectoryEvent m = (ChangeDirectoryEvent)command;
		MessageIO.writeToken(getCommandName(), strings[2], false, false, output);
		MessageIO.writeToken(m.getPath(), strings[2], false, true, output);
	}

	public Command readCommand(Session context, InputStream input) throws IOException 
	{
		String noCaseCommandName = MessageIO.readToken(input, false, strings[2]);
		if(!noCaseCommandName.equalsIgnoreCase(getCommandName())) {
			return null;
		}
		String payload = MessageIO.readToken(input, true, strings[2]);
		return new ChangeDirectoryEvent(context, payload);
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'h';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '4' :
						(i % 5) == 1 ? '\u0005' :
						(i % 5) == 2 ? 'd' :
						(i % 5) == 3 ? '\u0004' : 'h';
		}
		return new String(chars).intern();
	}

	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
}
