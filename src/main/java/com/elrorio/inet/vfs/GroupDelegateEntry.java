/*
 * Tells the java.beans XML persistence machinery how to handle Group objects. getSupportedClass
 * names the handled class, and getDelegate supplies a DefaultPersistenceDelegate that rebuilds a
 * Group by passing two property values to its constructor. The strings it uses are produced by the
 * decoding helpers when the class initializes.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 Supplies the XML persistence delegate for Group objects.
 */
public final class GroupDelegateEntry implements DelegateEntry {
	private static final String strings[] = {
		decodeXor(toXorChars("")),
		decodeXor(toXorChars("")),
		decodeXor(toXorChars(""))
	};

	public Class getSupportedClass() {
		// The looked-up class is stored in Group.cachedClass, so Group.class$ runs only while that
		// field is null.
		return Group.cachedClass == null? (Group.cachedClass = Group.class$(strings[0])) :
				Group.cachedClass;
	}

	public PersistenceDelegate getDelegate() {
		return new DefaultPersistenceDelegate(new String[] {
			strings[1],
			strings[2]
		});
	}


private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
        chars[0] ^= 102;
    return chars;
}



/**
 * Each char is XORed with a key picked by its index modulo 5, so index 7 uses the case-2 key, and
 * the result is interned.
 */
private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 40;
                break;
            case 1:
                key = 56;
                break;
            case 2:
                key = 63;
                break;
            case 3:
                key = 119;
                break;
            default:
                key = 102;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}
}
