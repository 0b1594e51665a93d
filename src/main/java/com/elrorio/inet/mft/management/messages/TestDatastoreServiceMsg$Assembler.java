package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

	private static final String MESSAGE_CLASS_NAME = decode(prepare(""));

	public int getMessageType() {
		return 121;
	}

	public Class getMessageClass() {
		return TestDatastoreServiceMsg.messageClass == null
				? (TestDatastoreServiceMsg.messageClass = TestDatastoreServiceMsg.classForName(MESSAGE_CLASS_NAME))
				: TestDatastoreServiceMsg.messageClass;
	}

	public void store(ManagerMsg msg, OutputStream out) throws IOException {
		XmlObjectAssembler.store(((TestDatastoreServiceMsg)msg).getDescriptor(), out);
	}

	public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
		ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
		return new TestDatastoreServiceMsg(session, id, descriptor);
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	// Strings are stored XOR-masked and decoded on class load.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
