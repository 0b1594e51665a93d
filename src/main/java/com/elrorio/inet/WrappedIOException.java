package com.elrorio.inet;

import java.io.IOException;

/**
 * I/O exception whose message may be composed from another exception's
 * class name and message.
 */
public class WrappedIOException
	extends IOException
{

	private static final String[] strings;

static
{
	String[] decoded = new String[2];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	strings = decoded;
}

	/**
	 * Creates an empty <code>WrappedIOException</code>.
	 */
	public WrappedIOException()
	{
		super();
	}

	/**
	 * Creates an exception with the message <code>s</code>.
	 *
	 * @param message message.
	 */
	public WrappedIOException(String message)
	{
		super(message);
	}

    /**
     * Creates an exception that composes its message
     * from an exception supplied by argument <code>e</code>.
     *
     * @param e exception.
     */
	public WrappedIOException(Exception e)
	{
		this(
			new StringBuffer(strings[1])
				.append(e.getClass().getName())
				.append(strings[0])
				.append(e.getMessage())
				.toString());
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ 'i');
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
            return (int) '\u0017';
        case 1:
            return (int) '\u0017';
        case 2:
            return (int) 'c';
        case 3:
            return (int) 'J';
    }
    return (int) 'i';
}

}
