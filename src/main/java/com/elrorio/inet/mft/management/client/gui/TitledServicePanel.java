/*
 * Defines a ClassNameCellRenderer subclass that passes one fixed key to its superclass
 * constructor. The key is computed once, when the class loads, by toDecodeBuffer and decodeString,
 * which XOR each character with a key chosen by its position modulo 5.
 */
package com.elrorio.inet.mft.management.client.gui;

public class TitledServicePanel
        extends ClassNameCellRenderer {

	// region Fields
	private static final String titleKey = decodeString(toDecodeBuffer(""));
	// endregion

	// region Constructors
	public TitledServicePanel() {
		super(titleKey);
	}
	// endregion
    
    private static char[] toDecodeBuffer(String key) {
        char[] seed = key.toCharArray();
        // A one-character key gets an extra XOR with 54 here and then 63 at index 0 in
        // decodeString, a net XOR of 9.
        if (seed.length == 1) {
            seed[0] ^= (54 & 0xFF);
        }
        return seed;
    }

    private static String decodeString(char[] key) {
        char[] mask = key;
        int length = mask.length;
        // toCharArray returns a fresh copy, so changing the array in place leaves the literal
        // untouched.
        for (int i = 0; length > i; i++) {
            char[] target = mask;
            int index = i;
            char c = mask[i];
            int xorKey;
            switch (i % 5) {
            case 0:
                xorKey = 63;
                break;
            case 1:
                xorKey = 57;
                break;
            case 2:
                xorKey = 110;
                break;
            case 3:
                xorKey = 106;
                break;
            default:
                xorKey = 54;
                break;
            }
            target[index] = (char) (c ^ xorKey);
        }
        return new String(mask).intern();
    }
}
