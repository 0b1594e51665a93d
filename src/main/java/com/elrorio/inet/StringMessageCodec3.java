/*
 * Codec for a command with one string argument, carried by ValidatedCommand. writeCommand writes
 * the name token and then the argument token, both with strings[1]. readCommand reads the name,
 * returns null on a mismatch, and otherwise reads the argument with its boolean flag set to true
 * and wraps it in a ValidatedCommand. The command class is resolved lazily and cached in
 * ValidatedCommand.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec3 implements Codec2 {

	public String getCommandName() {
		return strings[2];
	}

	public Class getCommandClass() {
		return ValidatedCommand.cachedClass != null ? ValidatedCommand.cachedClass : (ValidatedCommand.cachedClass = ValidatedCommand.loadClass(strings[0]));
	}

	public String getDescription() {
		return strings[3];
	}

	public boolean isListed() {
		return false;
	}

	public void writeCommand(Command command, OutputStream os) throws IOException {
		// A command of any other type fails here with ClassCastException before anything is
		// written to the stream.
		ValidatedCommand commandEvent = (ValidatedCommand) command;
		MessageIO.writeToken(getCommandName(), strings[1], false, false, os);
		MessageIO.writeToken(commandEvent.getArgument(), strings[1], false, true, os);
	}

	public Command readCommand(Session client, InputStream is) throws IOException {
		String token = MessageIO.readToken(is, false, strings[1]);
		if (!token.equalsIgnoreCase(getCommandName())) {
			// The name token has already been consumed when this returns null.
			return null;
		}
		// The argument read must follow the name read, in the same order that writeCommand emits
		// them.
		token = MessageIO.readToken(is, true, strings[1]);
		return new ValidatedCommand(client, token);
	}
	
	private static final String[] strings = new String[4];

	static {
		String tmp[] = strings;
		tmp[0] = decode(prepare(""));
		tmp[1] = decode(prepare(""));
		tmp[2] = decode(prepare(""));
		tmp[3] = decode(prepare(""));
	}

	/**
	 * A one-character input is XOR-flipped with a fixed value before decode runs.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x5e;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 94;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
}
