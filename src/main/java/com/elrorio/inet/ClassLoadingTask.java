package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class ClassLoadingTask extends AbstractSerializer
{

	public ClassLoadingTask() 
	{
	}

	public Class getType()
	{
		return cachedClass == null
			? cachedClass = loadClass(className)
			: cachedClass;
	}

	public void process(Message message, TransferSession context) throws IOException
	{
		checkType(message);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'O';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? 'p' :
						(i % 5) == 1 ? '\u000b' :
						(i % 5) == 2 ? ':' :
						(i % 5) == 3 ? '5' : 'O';
		}
		return new String(chars).intern();
	}

	static Class cachedClass;
	private static final String className = decodeString(toXorChars(""));
}
