/*
 * Converts text to bytes and back for the Converter contract: encode turns a String into bytes and
 * decode turns a byte array into a String, both using the charset name computed once into CHARSET
 * when the class loads. Any failure, including a ClassCastException from an input of the wrong
 * type or an unsupported charset name, is rethrown as ConvertionException.
 */
package com.elrorio.util.serialization.streamcodec.converters;

import com.elrorio.util.serialization.streamcodec.Converter;

/**
 * Converts an incoming string to bytes using the charset held in CHARSET, and
 * such bytes back to a string.
 */
public class UTF8StringConverter implements Converter {

	/**
	 * Computed once during class initialization by passing the characters through toKeyChars and
	 * then unmaskString; both encode and decode depend on it.
	 */
	private static final String CHARSET = unmaskString(toKeyChars(""));

	public Object encode(Object data) throws Converter.ConvertionException {
		try {
			return ((String) data).getBytes(CHARSET);
		} catch (Exception e) {
			throw new Converter.ConvertionException(e);
		}
	}

	public Object decode(Object data) throws Converter.ConvertionException {
		try {
			return new String(((byte[]) data), CHARSET);
		} catch (Exception e) {
			throw new Converter.ConvertionException(e);
		}
	}
    
	/**
	 * Only a one-character input gets an extra XOR; inputs of any other length are returned
	 * unchanged.
	 */
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ (char) 24);
		}
		return chars;
	}
	
	/**
	 * XORs each char in place with a value picked by its index modulo 5, so the passed array is
	 * modified, and returns the interned result.
	 */
	private static String unmaskString(char[] arr) {
		for(int i = 0, len = arr.length; i < len; ++i) {
			char ch = arr[i];
			switch(i % 5) {
				case 0: ch = (char) (ch ^ (char) 102); break;
				case 1: ch = (char) (ch ^ (char) 67); break;
				case 2: ch = (char) (ch ^ (char) 35); break;
				case 3: ch = (char) (ch ^ (char) 32); break;
				default: ch = (char) (ch ^ (char) 24);
			}
			arr[i] = ch;
		}
		return new String(arr).intern();
	}

}
