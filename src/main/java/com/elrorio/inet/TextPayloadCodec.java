package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextPayloadCodec
	implements Codec2
{

	private static final String[] strings;

static
{
	String[] decoded = new String[4];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	decoded[2] = decodeString(decodeChars(""));
	decoded[3] = decodeString(decodeChars(""));
	strings = decoded;
}

	public String getCommandName()
	{
		return strings[2];
	}

	public Class getCommandClass()
	{
		return ArgumentCommand2.cachedClass == null ? (ArgumentCommand2.cachedClass = ArgumentCommand2.loadClass(strings[3])) : ArgumentCommand2.cachedClass;
	}

	public String getDescription()
	{
		return strings[1];
	}

	public boolean isListed()
	{
		return true;
	}

	public void writeCommand(Command command, OutputStream output)
	throws IOException
	{
		ArgumentCommand2 argumentCommand = (ArgumentCommand2)command;

		MessageIO.writeToken(
			getCommandName(), strings[0], false, false, output);
		
		MessageIO.writeToken(
			argumentCommand.getArgument(), strings[0], false, true, output);
	}

	public Command readCommand(Session connection, InputStream input)
	throws IOException
	{
		String name = MessageIO.readToken(input, false, strings[0]);

		if (!name.equalsIgnoreCase(getCommandName()))
			return null;

		String data = MessageIO.readToken(input, true, strings[0]);
		return new ArgumentCommand2(connection, data);
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ 'l');
    return data;
}

private static String decodeString(char[] data) {
    char[] chars = data;
    int len = data.length;
    for (int i = 0; len > i; i++) {
        chars[i] =
            (char) (((int) chars[i]) ^ getCharFactorForIteration(i));
    }
    return new String(chars).intern();
}

private static int getCharFactorForIteration(int iteration) {
    switch (iteration % 5) {
        case 0:
            return (int) 'A';
        case 1:
            return (int) 'c';
        case 2:
            return (int) '\u0005';
        case 3:
            return (int) '9';
    }
    return (int) 'l';
}

}
