package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextPayloadCodecAlt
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

	public Class getCommandClass()
	{
		return UpperCaseArgument.eventClass == null ? (UpperCaseArgument.eventClass = UpperCaseArgument.classForName(strings[3])) : UpperCaseArgument.eventClass;
	}

	public String getCommandName()
	{
		return strings[2];
	}

	public String getDescription()
	{
		return strings[0];
	}

	public boolean isListed()
	{
		return false;
	}

	public Command readCommand(Session connection, InputStream input)
	throws IOException
	{
		String name = MessageIO.readToken(input, false, strings[1]);

		if (!name.equalsIgnoreCase(getCommandName()))
			return null;

		String data = MessageIO.readToken(input, true, strings[1]);
		return new UpperCaseArgument(connection, data);
	}

	public void writeCommand(Command command, OutputStream output)
	throws IOException
	{
		UpperCaseArgument argumentCommand = (UpperCaseArgument)command;

		MessageIO.writeToken(
			getCommandName(), strings[1], false, false, output);

		MessageIO.writeToken(
			argumentCommand.getValue(), strings[1], false, true, output);
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ '\n');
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
            return (int) 'C';
        case 1:
            return (int) '\u0001';
        case 2:
            return (int) 'J';
        case 3:
            return (int) '$';
    }
    return (int) '\n';
}

}
