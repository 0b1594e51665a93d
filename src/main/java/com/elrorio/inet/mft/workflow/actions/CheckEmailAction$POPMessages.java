package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.secure.SecureConnection;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages implements Iterator {
	
	private final ProtocolClient store;
	private final int count;
	private int index;
	
	public CheckEmailAction$POPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) throws ProtocolException {
		store = createImpl(hostname, port, username, password, connectionType);
		if (debugStream!=null) {
			store.setLogging(true);
			store.setLogStream(debugStream);
		}
		store.connect();
		count = store.getMessageCount();
		index = 0;
	}
	
	public void remove() {
		try {
			store.sendNumbered(index);
		} catch (ProtocolException e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean hasNext() {
		try {
			boolean hasNext = count > 0 && index < count;
			if (!hasNext) {
				store.disconnect();
			}
			return hasNext;
		} catch (ProtocolException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Object next() {
		index++;
		try {
			return new CheckEmailAction$EmailEntry(store.getMessageUid(index), store.retrieveMessage(index));
		} catch (ProtocolException e) {
			throw new RuntimeException(e);
		}
	}
	
	private ProtocolClient createImpl(String hostname, int port, String username, String password, String connectionType) {
		if (decodedStrings[0].equals(connectionType)) {
			ProtocolClient store = new ProtocolClient(hostname, username, password);
			store.setPort(port);
			return store;
		} else {
			SecureConnection store = new SecureConnection(hostname, username, password);
			store.setConnectionMode(decodedStrings[1].equals(connectionType) ? 0 : 1);
			store.setPort(port);
			return store;
		}
	}
	
	private static final String[] decodedStrings;
	
	static {
		String[] strArray = new String[2];
		strArray[0] = decode(toCharArray3(""));
		strArray[1] = decode(toCharArray3(""));
		decodedStrings = strArray;
	}
	
	/**
	 * Converts a string to a char array, flipping the first character
	 * of strings shorter than two characters.
	 */
	private static char[] toCharArray3(String text) {
		char[] mess = text.toCharArray();
		if (mess.length == 1) {
			char[] target = mess;
			target[0] = (char) (target[0] ^ 19);
		}
		return mess;
	}
	
	/**
	 * XORs each character with a key chosen by its position and returns
	 * the interned result.
	 */
	private static String decode(char[] chars) {
		int i = 0;
		for (int length = chars.length; length > i; i++) {
			char[] target = chars;
			char c = target[i];
			int d = 19;
			int x = i % 5;
			
			byte key = (byte) ((x != 0) ? ((x != 1) ? ((x != 2) ? ((x != 3) ? d : 120) : 93)
					: 120) : 42);
			
			target[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}

}
