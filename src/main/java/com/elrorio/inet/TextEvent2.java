package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command message carrying a text value.
 */
public final class TextEvent2
extends Command
{

    private final String text;

	static Class cachedClass;

	private static final String[] strings;

static
{
	String[] decoded = new String[2];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	strings = decoded;
}

    /**
     *	Creates a new Command message with a specified command text.
     *
     *	@param session connection session holder
     *	@param text command text
     */
    public TextEvent2(Session session, String text)
    {
		super(session);

		Assert.notNull(text);
		this.text = text;
    }
    
    /**
     * Returns the text of this command.
     *
     *	@return the text of this command.
     */
    public String getText()
    {
        return text;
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
			.append(strings[1])
			.append(text)
			.toString();
    }

	protected void accept(EventHandler handler)
	{
		((PacketHandler)handler).handlePacket(this);
	}

    static Class loadClass (String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

private static char[] decodeChars(String s) {
    char[] data;
    if ((data = s.toCharArray()).length == 1)
        data[0] =
            (char) (((int) data[0]) ^ '\u0001');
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
            return (int) '?';
        case 1:
            return (int) '\u000f';
        case 2:
            return (int) '^';
        case 3:
            return (int) 'T';
    }
    return (int) '\u0001';
}

}
