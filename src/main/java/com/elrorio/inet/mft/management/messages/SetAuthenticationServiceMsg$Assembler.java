package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler
{
	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	static Class cachedClass;
	public int getMessageType() {
		return 131;
	}

	public Class getMessageClass() {
		if (cachedClass == null) cachedClass = SetAuthenticationServiceMsg.loadClass(decodedStrings[0]);
		return this.cachedClass;
	}

	public void store(ManagerMsg msg,
			OutputStream output) throws IOException {
		SetAuthenticationServiceMsg serviceMsg = (SetAuthenticationServiceMsg) msg;
		ByteBlock.writeEncodedString(serviceMsg.getDomainName(), decodedStrings[1], output);
		XmlObjectAssembler.store(serviceMsg.getDescriptor(), output);

	}

	public ManagerMsg restore(
			Session session, long id, InputStream input) throws IOException {
		String domainName = ByteBlock.readEncodedString(input, decodedStrings[1]);
		ServiceDescriptor descriptor =
				(ServiceDescriptor)
						XmlObjectAssembler.restore(input);
		return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
	}

	// Masks the first character of a string shorter than two characters.
	private static char[] toKeyedChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x20;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 93;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 32;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
