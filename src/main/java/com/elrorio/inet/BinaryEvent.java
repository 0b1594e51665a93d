package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BinaryEvent
	extends Message2
{

    private final byte[] data;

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

    /**
     *	Creates a new message with the specified byte data.
     *
     *	@param connection connection holder
     *	@param timestamp timestamp of the message at the source
     *	@param payload payload data
     */
    public BinaryEvent(Session connection, long timestamp, byte[] payload)
    {
		super(connection, timestamp);

		Assert.notNull(payload);
		this.data = payload;
    }

	public BinaryEvent(Session connection, String text)
	{
		this(connection, nextId(connection), StringTools.encode(text, strings[3]));
	}

    /**
     * Returns message payload data.
     *
     *	@return payload data byte array
     */
    public byte[] getData()
    {
        return data;
    }

	public String getText()
	{
		return StringTools.decode(data, strings[3]);
	}

	/**
	 * Returns the name of this message.
	 *
	 * @return name of a message.
	 */
	public String getName()
	{
		return strings[0];
	}

    /**
     * Method returns a string representation of this object.
     */
    public String getParametersString()
    {
		return new StringBuffer()
			.append(strings[2])
			.append(id)
			.append(strings[1])
			.append(getText())
			.toString();
    }

	protected void accept(EventHandler handler)
	{
		((ProgressEventHandler)handler).onTransferEvent(this);
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ 'K');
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
            return (int) '\u0006';
        case 1:
            return (int) 'x';
        case 2:
            return (int) ')';
        case 3:
            return (int) 'x';
    }
    return (int) 'K';
}

}
