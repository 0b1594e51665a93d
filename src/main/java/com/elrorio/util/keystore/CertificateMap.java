package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Represents collection of alias-certificate pairs. */
public class CertificateMap {
    private final Map entries = new HashMap();    
    private static final String[] messages = {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    /**
     * @return array of the map's known aliases. If the map is empty,
     *         the return array will be empty (i.e. of length 0). 
     *         The return array will not be null.
     */
    public synchronized String[] getAliases() {
        Collection key = entries.keySet();
        return (String[])key.toArray(new String[key.size()]);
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
     * Takes an alias and returns it's CertificateRecord.
     * @param alias to get CertificateRecord for, must be known.
     * @return alias's CertificateRecord.
     */    
    public synchronized CertificateRecord get(String alias) {
        Assert.isTrue(contains(alias), messages[0]);
        return (CertificateRecord)entries.get(alias);
    }

    /**
     * Associates alias with supplied CertificateRecord.
     * @param alias association name. Must not be null or already known.
     * @param entry to register. Must not be null.
     */    
    public synchronized void set(String alias, CertificateRecord entry) {
        Assert.notNull(alias);
        Assert.notNull(entry);
        Assert.isFalse(contains(alias), messages[1]);
        entries.put(alias, entry);
    }

    /**
     * Removes an alias-certificate pair from the internal map.
     * @param alias to be removed.
     */    
    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    /**
     * Clears alias-certificate pairs.
     */
    public synchronized void clear() {
        entries.clear();
    }

    private static char[] stringToChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 2;
        }
        return arr;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decodeString(char[] encode) {
        char[] cArray = encode;
        for (int i = 0; i < cArray.length; ++i) {
            cArray[i] = (char)(cArray[i] ^ (i % 5 == 0 ? 27 : (i % 5 == 1 ? 11 : (i % 5 == 2 ? 19 : (i % 5 == 3 ? 110 : 2)))));
        }
        return new String(cArray).intern();
    }
}
