/*
 * Carries one ManagerConfiguration as a manager message with type code 8. The Assembler hands both
 * directions to XmlObjectAssembler: store passes the configuration object to it, and restore casts
 * whatever it reads back. Handlers receive the message through accept. getMessageClass loads the
 * message class from the single constant encodedString on first use and caches it in
 * managerConfigurationMsgClass for later calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg
	extends ManagerMsg
{
	private final ManagerConfiguration configuration;

	public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration managerConfiguration)
	{
		super(session, id);
		// store passes the configuration on without a null check, so a non-null value is required
		// here.
		Assert.notNull(managerConfiguration);
		this.configuration = managerConfiguration;
	}

	public ManagerConfiguration getConfiguration()
	{
		return configuration;
	}

	public String getName()
	{
		return strings[1];
	}

	public String getParametersString()
	{
		// A fixed prefix followed by the numeric id; for id 3 the result is the prefix then "3".
		return new StringBuffer().append(strings[0]).append(id).toString();
	}

	/**
	 * Casts to ManagerConfigurationMsg.Handler, so a handler of any other type fails with a
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((ManagerConfigurationMsg.Handler)handler).handle(this);
	}

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
	 * cause.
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
		if (chars.length == 1) chars[0] ^= 0x4a;
		return chars;
	}

	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 32; break;
				case 1: key = 100; break;
				case 2: key = 115; break;
				case 3: key = 6; break;
				default: key = 74; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	//region Constants
	private final static String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
	static Class managerConfigurationMsgClass;
	//endregion

	public static class Assembler
		implements ManagerMsgAssembler
	{
		public int getMessageType()
		{
			return 8;
		}

		public Class getMessageClass()
		{
			// Unlike the sibling assemblers, this one takes the class name from a single constant
			// rather than from an array entry; the result is cached after the first call.
			return (ManagerConfigurationMsg.managerConfigurationMsgClass == null)
				? (ManagerConfigurationMsg.managerConfigurationMsgClass = ManagerConfigurationMsg.loadClass(encodedString))
				: ManagerConfigurationMsg.managerConfigurationMsgClass;
		}

		public void store(ManagerMsg msg, OutputStream out)
			throws IOException
		{
			ManagerConfigurationMsg managerConfigurationMsg = (ManagerConfigurationMsg)msg;
			ManagerConfiguration managerConfiguration = managerConfigurationMsg.getConfiguration();
			// The whole configuration is written in one call, with no length or count written
			// separately by this code.
			XmlObjectAssembler.store(managerConfiguration, out);
		}

		public ManagerMsg restore(Session session, long id, InputStream in)
			throws IOException
		{
			// If the stream holds an object of any other type, this cast fails with a
			// ClassCastException before the message is built.
			ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
			return new ManagerConfigurationMsg(session, id, managerConfiguration);
		}

		// String constants are stored XOR-masked and unmasked on class load
		private static char[] toChars(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x74;
			return chars;
		}

		/**
		 * Each char is XORed with a key chosen by its position modulo 5, and the result is
		 * interned.
		 */
		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0: key = 10; break;
					case 1: key = 44; break;
					case 2: key = 112; break;
					case 3: key = 66; break;
					default: key = 116; break;
				}
				chars[i] = (char)(chars[i] ^ key);
			}
			return new String(chars).intern();
		}

		//region Constants
		final static private String encodedString = decode(toChars(""));
		//endregion
	}

	public interface Handler extends EventHandler {

	    void handle(ManagerConfigurationMsg managerConfigurationMsg);
	}
}
