package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArrayPacket extends Message3
{

	private final byte[] data;
	private final boolean recursive;

	public StringArrayPacket(Session source, byte[] data, boolean recursive) 
	{
		super(source);
		Assert.notNull(data);
		this.data = data;
		this.recursive = recursive;
	}

	public StringArrayPacket(Session source, String[] strings, boolean recursive) 
	{
		this(source, TokenList.encode(strings), recursive);
	}

	public byte[] getData()
	{
		return data;
	}

	public String[] getStrings()
	{
		return TokenList.decodeTokens(data);
	}

	public boolean isRecursive()
	{
		return recursive;
	}

	public String getName()
	{
		return strings[3];
	}

	public String getParametersString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[0]).append(id);
		buffer.append(strings[1]).append(TokenList.decode(data));
		buffer.append(strings[2]).append(recursive);
		return buffer.toString();
	}

	protected void accept(EventHandler handler)
	{
		((CommandHandler)handler).handle(this);
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'G';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '{' :
						(i % 5) == 1 ? 'I' :
						(i % 5) == 2 ? '\u007f' :
						(i % 5) == 3 ? '\u0005' : 'G';
		}
		return new String(chars).intern();
	}

	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
}
