package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.proxy.ProxiedConnection;
import com.elrorio.inet.session2.FtpClient;
import com.elrorio.inet.session2.WrappedException;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages implements Iterator {
	
	private final FtpClient store;
	private final int[] ids;
	private int index;
	
	public CheckEmailAction$IMAPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) throws WrappedException {
		store = getStore(hostname, port, username, password, connectionType);
		if (debugStream!=null) {
			store.setDebug(true);
			store.setLog(debugStream);
		}
		store.connect();
		ids = getMessageIDs();
		index = -1;
	}
	
	public void remove() {
		try {
			store.deleteMessage(index);
		} catch (WrappedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean hasNext() {
		try {
			boolean hasNext = ids.length > 0 && index + 1 < ids.length;
			if (!hasNext) {
				store.disconnect();
			}
			return hasNext;
		} catch (WrappedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Object next() {
		index++;
		try {
			int messageID = ids[index];
			return new CheckEmailAction$EmailEntry(Integer.toString(store.getFileSize(messageID)), store.retrieveFile(messageID));
		} catch (WrappedException e) {
			throw new RuntimeException(e);
		}
	}
	
	private FtpClient getStore(String host, int port, String user, String pass, String conType) {
		if (decodedStrings[1].equals(conType)) {
			FtpClient store = new FtpClient(host, user, pass);
			store.setPort(port);
			return store;
		} else {
			ProxiedConnection store = new ProxiedConnection(host, user, pass);
			store.setMode(decodedStrings[0].equals(conType) ? 0 : 1);
			store.setPort(port);
			return store;
		}
	}
	
	private int[] getMessageIDs() throws WrappedException {
		int[] ids = store.listAllIndexes();
		return ids != null ? ids : new int[0];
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
			target[0] = (char) (target[0] ^ 50);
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
			int x = i % 5;
			
			int d = 50;
			
			byte key = (byte) ((x != 0) ? ((x != 1) ? ((x != 2) ? ((x != 3) ? d : 42) : 37)
					: 26) : 21);
			
			target[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}

}
