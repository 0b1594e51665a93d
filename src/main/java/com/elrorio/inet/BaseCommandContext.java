/*
 * Abstract context that binds packet serializers to a session and runs one command per call.
 * registerOptions sets an option on the session for each serializer's message type and for each
 * payload class the serializer lists. runCommand builds a CommandEvent2 that carries the
 * class-wide name string, sends it, and then closes the session.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

public abstract class BaseCommandContext extends CommonEventContext {

	protected void registerOptions(Session connection, PacketSerializer[] serializers) {
		for (int i = 0; i < serializers.length; i++) {
			PacketSerializer serializer = serializers[i];
			// The message type is boxed into an Integer so that it goes through the same setOption
			// call as the Class arguments below.
			connection.setOption(new Integer(serializer.getMessageType()), serializer);
			Class[] classes = serializer.getPayloadClasses();
			for (int j = 0; j < classes.length; j++) {
				connection.setOption(classes[j], serializer);
			}
		}
	}

	protected void runCommand(Session connection, int messageType, String payload) {
		CommandEvent2 event = new CommandEvent2(connection, messageType, payload, name);
		event.send();
		// Closing comes right after send returns, so any work a handler does on the session has to
		// finish inside send.
		connection.close();
	}

	public static int flags;

	private static final String name = decode(prepare(""));

	/**
	 * A one-character input has its character XOR-flipped with a fixed value before decode runs;
	 * inputs of any other length pass through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x70;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 112;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		// Interning returns the pooled instance, so equal decoded strings share one object.
		return new String(cs).intern();
	}

}
