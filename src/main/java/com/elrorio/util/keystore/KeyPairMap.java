package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores key-value pairs in a collection.
 * <p/>
 * A KeyPairMap contains alias-KeyPairRecord mappings. 
 * Each alias may be associated with at most a single entry.
 */
public class KeyPairMap {
    private final Map entries = new HashMap();    
    private static final String[] messages = {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };
	
    /**
     * @return an array of all known aliases. The array will be 
     *         empty if none known. The array will not be null.
     */
    public synchronized String[] getAliases() {
        Collection key = entries.keySet();
        return (String[])key.toArray(new String[key.size()]);
    }
	
    /**
     * @param algorithm to check against.
     * @return an array of aliases whose private key has the given algorithm.
     */
    public synchronized String[] getAliases(String algorithm) {
        boolean flag = KeyPairRecord.flag;
        List keys = new ArrayList();
        for (Iterator i = entries.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            String algo = ((KeyPairRecord)entry.getValue()).getPrivate().getAlgorithm();
            if (algo.equalsIgnoreCase(algorithm)) {
                keys.add(entry.getKey());
            }
            if (flag) {
                break;
            }
        }					
        return (String[])keys.toArray(new String[keys.size()]);
    }

    /**
     * @param alias to check for.
     * @return true if the map knows about the supplied alias,
     *         false otherwise.
     */
    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * Takes an alias and returns it's KeyPairRecord.
     * @param alias to get KeyPairRecord for, must be known.
     * @return alias's KeyPairRecord.
     */
    public synchronized KeyPairRecord get(String alias) {
        Assert.isTrue(contains(alias), messages[0]);
        return (KeyPairRecord)entries.get(alias);
    }

    /**
     * Associates alias with supplied KeyPairRecord.
     * @param alias association name. Must not be null or already known.
     * @param entry to register. Must not be null.
     */
    public synchronized void set(String alias, KeyPairRecord entry) {
        Assert.notNull(alias);
        Assert.notNull(entry);
        Assert.isFalse(contains(alias), new StringBuffer().append(messages[1]).append(alias).toString());
        entries.put(alias, entry);
    }

    /**
     * Removes an alias-key pair from the internal map.
     * @param alias to be removed.
     */		
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    /**
     * Clears the contents of the internal map.
     */
    public synchronized void clear() {
        entries.clear();
    }

    private static char[] stringToChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 93;
        }
        return arr;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decodeString(char[] encode) {
        char[] cArray = encode;
        int i = 0; int count = cArray.length;
        while (i != count) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 == 0 ? 94 : (i % 5 == 1 ? 43 : (i % 5 == 2 ? 102 : (i % 5 == 3 ? 17 : 93)))));
            ++i;
        }
        return new String(cArray).intern();
    }
}
