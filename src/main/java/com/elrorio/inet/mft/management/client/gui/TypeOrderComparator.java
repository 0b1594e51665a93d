/*
 * Orders objects so that instances of one class, loaded by name, sort after all other objects. The
 * class is loaded on first use and cached in a static field of DomainServicePanel, so every
 * comparator instance shares it. compare tests the first object and then the second against that
 * class; objects that are not instances of the class compare as 0.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

class TypeOrderComparator implements Comparator {
    /**
     * Keeps a reference to the panel that created the comparator.
     */
    TypeOrderComparator(DomainServicePanel owner) {
        this.owner = owner;
    }

    // Places instances of the resolved class after all other objects
    public int compare(Object object1, Object object2) {
        // The class is loaded only while the cached field is null. For an instance X and another
        // object Y, compare(X, Y) gives 1 and compare(Y, X) gives -1; a null argument throws
        // NullPointerException at getClass.
        return (DomainServicePanel.itemClass == null
                ? (DomainServicePanel.itemClass = DomainServicePanel.loadClass(CLASS_NAME))
                : DomainServicePanel.itemClass).
            isAssignableFrom(object1.getClass()) ? 1 :
               (DomainServicePanel.itemClass == null
                ? (DomainServicePanel.itemClass = DomainServicePanel.loadClass(CLASS_NAME))
                : DomainServicePanel.itemClass).
               isAssignableFrom(object2.getClass()) ? -1 : 0;
    }

    private final DomainServicePanel owner;

    /**
     * The class name is built once during class initialization.
     */
    private static final String CLASS_NAME = decodeString(encodeChars(""));

    // Applies the extra key to single-character strings before decoding
    private static char[] encodeChars(String original){
        // toCharArray returns a new array that decodeString overwrites in place.
        char[] chars = ((String) original).toCharArray();
        if (chars.length == 1){
            chars[0] = (char) (chars[0] ^ (char) 36);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeString(char[] chars){
        // The key repeats every five positions: 45, 7, 16, 13, 36; a one-character input is XORed
        // with 36 and then with 45.
        for (int i = 0, length = chars.length; i<length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 45 : (i % 5) == 1 ?
                                                  7 : (i % 5) == 2 ? 16 : (i % 5) == 3 ?
                                                                            13 : 36));
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
