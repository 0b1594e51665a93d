/*
 * Wraps one log text as a manager message with type code 71. The Assembler writes the text as a
 * single encoded string, and restore reads it back into a new LogMsg using the session and id its
 * caller supplies. Handlers receive the message through accept, and getMessageClass caches the
 * loaded class in logMsgClass after the first lookup.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg
	extends ManagerMsg
{
	private final String log;

	public LogMsg(Session session, long id, String log)
	{
		super(session, id);
		
		// store writes getLog without a null check, so the log text must be non-null.
		Assert.notNull(log);
		this.log = log;
	}
	
	public String getLog()
	{
		return log;
	}

	public String getName()
	{
		return strings[1];
	}

	public String getParametersString()
	{
		// A fixed prefix followed by the id; for id 7 the result is the prefix then "7".
		return new StringBuffer().append(strings[0]).append(id).toString();
	}

	/**
	 * Any handler that is not a LogMsg.Handler fails here with a ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((LogMsg.Handler)handler).handle(this);
	}

	/**
	 * Wraps a failed lookup as an unchecked NoClassDefFoundError that keeps the cause, so
	 * getMessageClass declares no checked exception.
	 */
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
		if (chars.length == 1) chars[0] ^= 0x23;
		return chars;
	}

	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 91; break;
				case 1: key = 56; break;
				case 2: key = 6; break;
				case 3: key = 108; break;
				default: key = 35; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	//region Constants
	private final static String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
	static Class logMsgClass;
	//endregion

	public static class Assembler
		implements ManagerMsgAssembler
	{
		public int getMessageType()
		{
			return 71;
		}

		public Class getMessageClass()
		{
			// The first call loads and caches the class in LogMsg.logMsgClass, and later calls
			// return the cached value.
			return LogMsg.logMsgClass == null ? (LogMsg.logMsgClass = LogMsg.loadClass(strings[0])) : LogMsg.logMsgClass;
		}

		public void store(ManagerMsg msg, OutputStream out)
			throws IOException
		{
			// The whole payload is this one string, and restore reads it with the same strings[1]
			// argument, so both sides must use the same value.
			ByteBlock.writeEncodedString(((LogMsg)msg).getLog(), strings[1], out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in)
			throws IOException
		{
			return new LogMsg(session, id, ByteBlock.readEncodedString(in, strings[1]));
		}

		// String constants are stored XOR-masked and unmasked on class load
		private static char[] toChars(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x5c;
			return chars;
		}

		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0: key = 92; break;
					case 1: key = 118; break;
					case 2: key = 114; break;
					case 3: key = 53; break;
					default: key = 92; break;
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

	    void handle(LogMsg logMsg);
	}
}
