/*
 * Holds one global request (a name, a want-reply flag and an opaque trailing block) and converts
 * it to and from its wire form. writeTo lets the base class write its part first, then writes the
 * name as prefixed bytes in the charset named by strings[0], the flag as one byte, and the data
 * with no length. readFrom does not read the base class's part, so its stream must already be
 * positioned at the name.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Binary structure that carries data for ssh global request: a name,
 * a want-reply flag and the remaining request data.</p>
 */
public class GlobalRequest extends AbstractMessage implements ChannelMessageVisitor {

	/**
	 * Type number that the constructor passes to the base class.
	 */
	public static final int MESSAGE_TYPE = 80;

	private final String name;
	private final boolean replyRequested;
	private final byte[] data;

	// strings
	private static final String[] strings = new String[]{
			GlobalRequest.decodeString(GlobalRequest.xorChars("")),
			GlobalRequest.decodeString(GlobalRequest.xorChars("")),
			GlobalRequest.decodeString(GlobalRequest.xorChars("")),
			GlobalRequest.decodeString(GlobalRequest.xorChars(""))
	};

	/**
	 * Read a request; all bytes left in the stream become its data.
	 */
	public static GlobalRequest readFrom(InputStream input) throws IOException {
		// preconditions
		Assert.notNull(input);
		// read
		String name = new String(ByteBlock.readPrefixedBytes(input), GlobalRequest.strings[0]);
		boolean replyRequested = BooleanValue.readBoolean(input);
		// The data length is whatever available() reports. For an in-memory stream that holds
		// exactly this message, that is the rest of the message.
		byte[] additionalData = new byte[input.available()];
		ByteStreamReader.readFully(additionalData, input);
		// result
		return new GlobalRequest(name, replyRequested, additionalData);
	}

	/**
	 * Extended constructor.
	 */
	public GlobalRequest(String name, boolean replyRequested, byte[] additionalData) {
		super(MESSAGE_TYPE);
		// preconditions
		Assert.notNull(name);
		this.name = name;
		this.replyRequested = replyRequested;
		// The array is kept as given, not copied, so later changes made by the caller show up in
		// getData and writeTo.
		this.data = additionalData;
	}

	public void writeTo(OutputStream output) throws IOException {
		super.writeTo(output);
		ByteBlock.writePrefixedBytes(this.name.getBytes(GlobalRequest.strings[0]), output);
		BooleanValue.writeBoolean(this.replyRequested, output);
		// No length prefix is written, which is why readFrom treats all remaining bytes as data.
		output.write(this.data);
	}

	public String getName() {
		return this.name;
	}

	public boolean wantReply() {
		return this.replyRequested;
	}

	public byte[] getData() {
		return this.data;
	}


	/**
	 * The data bytes are left out of the text.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(GlobalRequest.strings[1]);
		buffer.append(new StringBuffer().append(GlobalRequest.strings[2]).append(this.name).toString());
		buffer.append(new StringBuffer().append(GlobalRequest.strings[3]).append(this.replyRequested).toString());
		return buffer.toString();
	}

	/**
	 * Dispatches to the visitor's global-request method, so the handler receives the concrete type
	 * without a cast.
	 */
	public void accept(ChannelMessageHandler visitor) {
		// preconditions
		Assert.notNull(visitor);
		// visit
		visitor.visitGlobalRequest(this);
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x7a);
		}
		return chars;
	}


	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
				case 0:
					chars[i] = (char) (chars[i] ^ 25);
					break;
				case 1:
					chars[i] = (char) (chars[i] ^ 5);
					break;
				case 2:
					chars[i] = (char) (chars[i] ^ 69);
					break;
				case 3:
					chars[i] = (char) (chars[i] ^ 120);
					break;
				default:
					chars[i] = (char) (chars[i] ^ 122);
			}
		}
		return new String(chars).intern();
	}
}
