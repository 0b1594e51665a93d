package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg$Assembler
	implements ManagerMsgAssembler
{
	public int getMessageType()
	{
		return 71;
	}
	
	public Class getMessageClass()
	{
		return LogMsg.logMsgClass == null ? (LogMsg.logMsgClass = LogMsg.loadClass(strings[0])) : LogMsg.logMsgClass;
	}
	
	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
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
