package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg
	extends ManagerMsg 
{
	public static QuitMsg createOutgoing(Session session)
	{
		return new QuitMsg(session, new GetIdRequest(session).fire().getId());
	}

	public QuitMsg(Session session, long id)
	{
		super(session, id);
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		return new StringBuffer().append(strings[1]).append(id).toString();
	}

	protected void accept(EventHandler handler)
	{
		((QuitMsg$Handler)handler).handle(this);
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	// String constants are stored XOR-masked and unmasked on class load
	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x7c;
		return chars;
	}

	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 14; break;
				case 1: key = 17; break;
				case 2: key = 18; break;
				case 3: key = 25; break;
				default: key = 124; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	//region Constants
	private final static String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
	static Class quitMsgClass;
	//endregion
}
