package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Binary message carrying raw bytes.
 */
public final class HexDataEvent2
	extends Message3
{

    private final byte[] data;

	private static final String[] strings;

static
{
	String[] decoded = new String[3];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	decoded[2] = decodeString(decodeChars(""));
	strings = decoded;
}

    /**
     *	Creates a new Binary message with a specified data packet.
     *
     *	@param session connection session holder
     *	@param data binary data
     */
    public HexDataEvent2(Session session, byte[] data)
    {
		super(session);

		Assert.notNull(data);
		this.data = data;
    }
    
    /**
     * Returns binary data.
     *
     *	@return binary data
     */
    public byte[] getData()
    {
        return data;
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
			.append(new HexFormat().format(data, 0, limitLength(data.length)))
			.toString();
    }

	protected void accept(EventHandler handler)
	{
		((HexEventHandler)handler).handleHexData(this);
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ '\u0006');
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
            return (int) 'y';
        case 1:
            return (int) '\u001f';
        case 2:
            return (int) '-';
        case 3:
            return (int) '3';
    }
    return (int) '\u0006';
}

}
