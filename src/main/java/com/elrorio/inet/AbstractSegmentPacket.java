package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractSegmentPacket extends Message3
{

	private final long fileSize;
	private final byte[] data;
	private final long offset;
	private final long length;

	protected AbstractSegmentPacket(Session source, byte[] data, long fileSize, long offset, long length) 
	{
		super(source);
		Assert.notNull(data);
		this.data = data;
		this.fileSize = fileSize;
		Assert.greaterOrEqual(offset, 0L, strings[0]);
		this.offset = offset;
		Assert.greater(length, 0L, strings[0]);
		this.length = length;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getText()
	{
		return StringTools.decode(data, strings[1]);
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public long getOffset()
	{
		return offset;
	}

	public long getLength()
	{
		return length;
	}

	public String getName()
	{
		return strings[2];
	}

	public String getParametersString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[5]).append(id);
		buffer.append(strings[4]).append(getText());
		buffer.append(strings[7]).append(fileSize);
		buffer.append(strings[6]).append(offset);
		buffer.append(strings[3]).append(length);
		return buffer.toString();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '\r';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '*' :
						(i % 5) == 1 ? 'j' :
						(i % 5) == 2 ? '1' :
						(i % 5) == 3 ? '\u0002' : '\r';
		}
		return new String(chars).intern();
	}

	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
	};
}
