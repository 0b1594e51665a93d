/*
 * Holds three public string constants, each produced at class initialization by the XOR helpers
 * below. The class has only static members and a protected constructor.
 */
package com.elrorio.inet.vfs;

/**
 A collection of constants for the VirtualFileSystem package.
 */
public class VfsConstants {
  public static final String firstValue;
  public static final String secondValue;
  public static final String thirdValue = decodeXor(toXorChars(""));
  
  static {
  	// Field initializers and static blocks run in textual order, so thirdValue is already set
  	// before these two are assigned.
  	firstValue = decodeXor(toXorChars(""));
  	secondValue = decodeXor(toXorChars(""));
	}

	protected VfsConstants() {
	}


private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    // A one-character input is XORed here and then again in decodeXor.
    if (chars.length == 1)
        chars[0] ^= 124;
    return chars;
}



private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 93;
                break;
            case 1:
                key = 91;
                break;
            case 2:
                key = 3;
                break;
            case 3:
                key = 28;
                break;
            default:
                key = 124;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}
}
