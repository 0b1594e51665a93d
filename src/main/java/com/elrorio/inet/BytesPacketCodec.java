/*
 * Codec for message type 103 that writes a HexDataEvent as an unsigned int request id followed by
 * a byte block, and reads the two fields back in that same order. The payload class is resolved by
 * name on the first request and kept in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesPacketCodec implements MessageCodec5
{

	public BytesPacketCodec() 
	{
	}

	public int getTypeCode()
	{
		return 103;
	}

	public Class[] getPayloadClasses()
	{
		// Loads the class only while the cache is empty; later calls reuse the stored class.
		return new Class[]{
			cachedClass == null
				? cachedClass = loadClass(className)
				: cachedClass
		};
	}

	public void write(Message2 event, OutputStream output) throws IOException
	{
		HexDataEvent bytesPacket = (HexDataEvent)event;
		UnsignedInt.writeUnsignedInt(bytesPacket.getRequestId(), output);
		ByteBlock.writeBytes(bytesPacket.getData(), output);
	}

	public Message2 read(Session context, InputStream input) throws IOException
	{
		// The unsigned int written from the request id is read back here and passed as the
		// timestamp argument.
		long timestamp = UnsignedInt.readUnsignedInt(input);
		byte[] data = ByteBlock.readBytes(input);
		return new HexDataEvent(context, timestamp, data);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// Rethrows as an unchecked linkage error, keeping the original exception as the cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '3';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '5' :
						(i % 5) == 1 ? 'O' :
						(i % 5) == 2 ? 'F' :
						(i % 5) == 3 ? '\u001b' : '3';
		}
		return new String(chars).intern();
	}

	static Class cachedClass;
	private static final String className = decodeString(toXorChars(""));
}
