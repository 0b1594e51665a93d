package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents mapping of public keys and associated aliases.
 * 
 */
public class PublicKeyMap {

    private final Map entries;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Creates a new instance.
     */
    public PublicKeyMap() {
        entries = new HashMap();
    }

    //---------------------------------------------------------------------
    // Public instance methods
    //---------------------------------------------------------------------

    /**
     * Retrieves aliases for associated public-keys.
     *
     * @return alias array
     */
    public synchronized String[] getAliases() {
        Collection keys = entries.keySet();
        return (String[])keys.toArray(new String[keys.size()]);
    }

    /**
     * Does mapping contain key?
     *
     * @param alias public-key alias
     * @return <b>true</b> or <b>false</b>
     */
    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * Retrieves an entry.
     *
     * @param alias alias
     * @return public-key record
     */
    public synchronized PublicKeyRecord get(String alias) {
        Assert.isTrue(contains(alias), messages[0]);
        return (PublicKeyRecord)entries.get(alias);
    }

    /**
     * Sets a new entry.
     *
     * @param alias alias
     * @param publicKey public-key
     */
    public synchronized void set(String alias, PublicKeyRecord publicKey) {
        Assert.notNull(alias);
        Assert.notNull(publicKey);
        Assert.isFalse(contains(alias), messages[1]);
        entries.put(alias, publicKey);
    }

    /**
     * Removes entry from mapping.
     *
     * @param alias public-key alias
     */
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    /**
     * Removes all entries in mapping.
     */
    public synchronized void clear() {
        entries.clear();
    }

    //---------------------------------------------------------------------
    // Class attributes
    //---------------------------------------------------------------------

    private static final String[] messages = new String[] { decodeString(toKeyChars("")), decodeString(toKeyChars(""))  
    };

	private static char[] toKeyChars(String string) {
    	char[] chars = string.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x78;
		return chars;
	}

	private static String decodeString(char[] s) {
		char[] k = s;
		for (int n = s.length, $ = 0; n>$; $++) {
			int keyChar;

			switch ($ % 5) {
			case 0:
				keyChar = 35;
				break;
			case 1:
				keyChar = 59;
				break;
			case 2:
				keyChar = 103;
				break;
			case 3:
				keyChar = 60;
				break;
			default:
				keyChar = 120;
			}
			k[$] ^= keyChar;
		}
		return new String(k).intern();
	}
    
}
