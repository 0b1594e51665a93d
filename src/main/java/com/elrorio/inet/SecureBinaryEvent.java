package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying a byte payload.
 */
public final class SecureBinaryEvent
	extends AbstractPayloadMessage
{

	public static final String protocolName;
	public static final byte[] protocolBytes;
    private final byte[] data;

	private static final String[] strings;

static
{
	protocolName = decodeString(decodeChars(""));
	String[] decoded = new String[2];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	strings = decoded;

	protocolBytes = StringTools.encode(protocolName, strings[0]);
}

    /**
     *	Creates a new message with the specified byte data.
     *
     *	@param session connection session holder
     *	@param timestamp timestamp
     *	@param urgent urgent flag
     *	@param payload byte array with data that will be sent to the recipient
     */
    public SecureBinaryEvent (Session session, long timestamp, boolean urgent, byte[] payload)
    {
		super(session, timestamp, protocolBytes, urgent);

		Assert.notNull(payload);
		this.data = payload;
    }

	public SecureBinaryEvent (Session session, long timestamp, boolean urgent, String text)
	{
		this(session, timestamp, urgent, StringTools.encode(text, SecureBinaryEvent.strings[0]));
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
		return StringTools.decode(data, strings[0]);
	}
    
    /**
     * Returns a string representation of this object.
     *
     *	@return string representation of this object
     */
    public String getParametersString()
    {
		return new StringBuffer()
			.append(super.getParametersString())
			.append(strings[1])
			.append(getText())
			.toString();
    }

    protected void accept(EventHandler handler)
	{
		((StatusListener3)handler).onStatus(this);
	}

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ 'F');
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
            return (int) '1';
        case 1:
            return (int) 'V';
        case 2:
            return (int) 'V';
        case 3:
            return (int) '\u0019';
    }
    return (int) 'F';
}

}
