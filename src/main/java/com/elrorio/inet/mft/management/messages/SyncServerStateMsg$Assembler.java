package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler implements ManagerMsgAssembler {

	private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

	public int getMessageType() {
		return 29;
	}

	public Class getMessageClass() {
		return SyncServerStateMsg.messageClass == null
				? (SyncServerStateMsg.messageClass = SyncServerStateMsg.classForName(STRINGS[1]))
				: SyncServerStateMsg.messageClass;
	}

	public void store(ManagerMsg msg, OutputStream out) throws IOException {
		SyncServerStateMsg m = (SyncServerStateMsg)msg;
		XmlObjectAssembler.store(m.getManagerConfiguration(), out);
		ByteBlock.writeEncodedString(m.getSubstitution(), STRINGS[0], out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		ManagerConfiguration managerConfiguration = (ManagerConfiguration)XmlObjectAssembler.restore(in);
		String substitution = ByteBlock.readEncodedString(in, STRINGS[0]);
		return new SyncServerStateMsg(session, id, managerConfiguration, substitution);
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 42;
					break;
				default:
					key = 110;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
