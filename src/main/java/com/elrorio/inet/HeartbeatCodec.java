/*
 * Maps a HeartbeatEvent to a single name token and back. writeCommand checks the exact command
 * class and writes only the name. readCommand consumes one token and returns a new HeartbeatEvent
 * when it matches the name case-insensitively, or null so the caller can try another codec. The
 * class is resolved by name on first use through HeartbeatEvent.loadClass and cached in
 * HeartbeatEvent.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HeartbeatCodec implements Codec2 {

	public String getCommandName() {
		return strings[3];
	}

	public Class getCommandClass() {
		// This is a lazy, unsynchronized cache: concurrent first calls can each run loadClass
		// before one of them stores the result.
		return HeartbeatEvent.cachedClass != null ? HeartbeatEvent.cachedClass : (HeartbeatEvent.cachedClass = HeartbeatEvent.loadClass(strings[4]));
	}

	public String getDescription() {
		return strings[2];
	}

	public boolean isListed() {
		return false;
	}

	public void writeCommand(Command command, OutputStream os) throws IOException {
		// An exact class comparison, so subclasses of HeartbeatEvent are rejected here.
		Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
		MessageIO.writeToken(getCommandName(), strings[0], false, false, os);
	}

	public Command readCommand(Session client, InputStream is) throws IOException {
		String name = MessageIO.readToken(is, false, strings[0]);
		if (!name.equalsIgnoreCase(getCommandName())) {
			// The token is already read from the stream even when this returns null.
			return null;
		}
		return new HeartbeatEvent(client);
	}
	
	private static final String[] strings = new String[5];
	
	static {
		String tmp[] = strings;
		tmp[0] = decode(prepare(""));
		tmp[1] = decode(prepare(""));
		tmp[2] = decode(prepare(""));
		tmp[3] = decode(prepare(""));
		tmp[4] = decode(prepare(""));
	}

	/**
	 * A one-character input is XOR-flipped with a fixed value; other lengths are untouched.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x1c;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 28;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
}
