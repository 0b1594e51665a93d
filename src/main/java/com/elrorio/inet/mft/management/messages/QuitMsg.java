/*
 * Signals quit with no payload beyond the message id, using type code 6. createOutgoing gets a
 * fresh id by firing a GetIdRequest on the session and builds the message around it. The
 * Assembler's store writes no bytes and only checks the message's runtime class, and restore
 * builds a QuitMsg from the session and id alone. Handlers receive the message through accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuitMsg
	extends ManagerMsg 
{
	public static QuitMsg createOutgoing(Session session)
	{
		// The id comes from the result that fire returns, so the message is built only after that
		// request has completed.
		return new QuitMsg(session, new GetIdRequest(session).fire().getId());
	}

	/**
	 * Used directly when the id is already known, as restore does for incoming messages.
	 */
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
		// A fixed prefix followed by the id.
		return new StringBuffer().append(strings[1]).append(id).toString();
	}

	/**
	 * Any handler that is not a QuitMsg.Handler fails here with a ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((QuitMsg.Handler)handler).handle(this);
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

	public static class Assembler
		implements ManagerMsgAssembler
	{
		public int getMessageType()
		{
			return 6;
		}

		public Class getMessageClass()
		{
			// The first call loads and caches the class in QuitMsg.quitMsgClass, and later calls
			// return the cached value.
			return QuitMsg.quitMsgClass == null ? (QuitMsg.quitMsgClass = QuitMsg.loadClass(strings[1])) : QuitMsg.quitMsgClass;
		}

		public void store(ManagerMsg msg, OutputStream out)
			throws IOException
		{
			// Writes nothing at all; it only asserts that the message's exact runtime class equals
			// getMessageClass, so an instance of a subclass fails this check.
			Assert.areEqual(getMessageClass(), msg.getClass(), strings[0]);
		}

		public ManagerMsg restore(Session session, long id, InputStream in)
			throws IOException
		{
			// There is no payload to read, so nothing is taken from the stream.
			return new QuitMsg(session, id);
		}

		// String constants are stored XOR-masked and unmasked on class load
		private static char[] toChars(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x62;
			return chars;
		}

		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0: key = 85; break;
					case 1: key = 80; break;
					case 2: key = 80; break;
					case 3: key = 98; break;
					default: key = 98; break;
				}
				chars[i] = (char)(chars[i] ^ key);
			}
			return new String(chars).intern();
		}

		//region Constants
		private final static String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
		//endregion
	}

	public interface Handler extends EventHandler {

	    void handle(QuitMsg quitMsg);
	}
}
