package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BytesPacket extends Message2
{

	private final byte[] data;

	public BytesPacket(Session source, long timestamp, byte[] data) 
	{
		super(source, timestamp);
		Assert.notNull(data);
		this.data = data;
	}

	public BytesPacket(Session source, byte[] data) 
	{
		this(source, nextId(source), data);
	}

	public byte[] getData()
	{
		return data;
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[2]).append(id);
		buffer.append(strings[1]).append(new HexFormat().format(data));
		return buffer.toString();
	}

	protected void accept(EventHandler handler)
	{
		((SessionEventHandler10)handler).onSessionEvent(this);
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'y';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '\r' :
						(i % 5) == 1 ? '\u000f' :
						(i % 5) == 2 ? 'i' :
						(i % 5) == 3 ? '?' : 'y';
		}
		return new String(chars).intern();
	}

	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
}
