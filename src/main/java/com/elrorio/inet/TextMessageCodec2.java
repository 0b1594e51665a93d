package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec2 implements Codec2
{

	public String getCommandName()
	{
		return strings[0];
	}

	public Class getCommandClass()
	{
		return StringParameter.cachedClass == null
			? StringParameter.cachedClass = StringParameter.loadClass(strings[2])
			: StringParameter.cachedClass;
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
		StringParameter m = (StringParameter)command;
		MessageIO.writeToken(getCommandName(), strings[1], false, false, output);
		MessageIO.writeToken(m.getValue(), strings[1], false, true, output);
	}

	public Command readCommand(Session context, InputStream input) throws IOException 
	{
		String noCaseCommandName = MessageIO.readToken(input, false, strings[1]);
		if(!noCaseCommandName.equalsIgnoreCase(getCommandName())) {
			return null;
		}
		String payload = MessageIO.readToken(input, true, strings[1]);
		return new StringParameter(context, payload);
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'Z';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? 'M' :
						(i % 5) == 1 ? ';' :
						(i % 5) == 2 ? '\u000f' :
						(i % 5) == 3 ? 'c' : 'Z';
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
