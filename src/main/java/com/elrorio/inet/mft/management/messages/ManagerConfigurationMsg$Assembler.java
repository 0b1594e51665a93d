package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler
	implements ManagerMsgAssembler
{
	public int getMessageType()
	{
		return 8;
	}

	public Class getMessageClass()
	{
		return (ManagerConfigurationMsg.managerConfigurationMsgClass == null)
			? (ManagerConfigurationMsg.managerConfigurationMsgClass = ManagerConfigurationMsg.loadClass(encodedString))
			: ManagerConfigurationMsg.managerConfigurationMsgClass;
	}

	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
		ManagerConfigurationMsg managerConfigurationMsg = (ManagerConfigurationMsg)msg;
		ManagerConfiguration managerConfiguration = managerConfigurationMsg.getConfiguration();
		XmlObjectAssembler.store(managerConfiguration, out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in)
		throws IOException
	{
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
