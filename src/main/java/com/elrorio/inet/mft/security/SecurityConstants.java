/*
 * Holds one public string constant, DEFAULT_VALUE, which is computed at class load by unscrambling
 * a char array; the private constructor prevents instances.
 */
package com.elrorio.inet.mft.security;

public class SecurityConstants {
    public static final String DEFAULT_VALUE = unscramble(toScrambledChars(""));

    private SecurityConstants() {
        // utility class
    }
    
    // Single-character strings get an extra XOR before decoding.
    private static char[] toScrambledChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 19;
		}
		return chars;
	}
    
    // Reverses the XOR scrambling of the string constant.
    private static String unscramble(char[] scrambled) {
        char[] chars = scrambled;
        for (int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            char key;
            // Each character is XORed with a key chosen by its position mod 5; some keys are
            // written as char literals and some as numbers.
            switch (index % 5) {
            case 0:
                key = 'u';
                break;
            case 1:
                key = 'N';
                break;
            case 2:
                key = 16;
                break;
            case 3:
                key = ')';
                break;
            default:
                key = 19;
            }

            chars[index] = (char) (current ^ key);
        }

        // The result is interned, so DEFAULT_VALUE is the same instance as any equal interned
        // string.
        return (new String(chars)).intern();
	}

}
