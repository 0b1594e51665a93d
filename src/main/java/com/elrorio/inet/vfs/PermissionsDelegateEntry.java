/*
 * Supplies XML bean encoding with a persistence delegate for the class held in
 * Account.cachedClass. getSupportedClass loads that class lazily by the first name in fieldNames,
 * sharing Account's cache field and its class$ loader. getDelegate lists five of the other names
 * as constructor properties.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class PermissionsDelegateEntry
    implements DelegateEntry
{

    /**
     * Six names, built at class initialization by decode. Index 0 names the class, and indexes 1
     * to 5 are used by getDelegate.
     */
    private static final String fieldNames[] = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
    };


    public Class getSupportedClass()
    {
        return Account.cachedClass == null ? (Account.cachedClass = Account.class$(fieldNames[0])) : Account.cachedClass;
    }


    public PersistenceDelegate getDelegate()
    {
        // DefaultPersistenceDelegate passes the property values to the constructor in the listed
        // order (indexes 2, 5, 4, 3, 1), so this order must match the constructor's parameters.
        // Each call builds a new delegate.
        return new DefaultPersistenceDelegate(new String[]{
            fieldNames[2], fieldNames[5], fieldNames[4], fieldNames[3], fieldNames[1]
        });
    }

    /**
     * A one-character input has that character XORed with a fixed value before decode; other
     * lengths are unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1) { cs[0] ^= 0x3a; }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
        // XORs each character with one of five keys, chosen by index modulo 5, in place, and
        // interns the result.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 99; break;
                case 1: key = 109; break;
                case 2: key = 40; break;
                case 3: key = 19; break;
                default: key = 58; break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
