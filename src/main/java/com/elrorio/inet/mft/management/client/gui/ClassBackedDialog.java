/*
 * An editor panel whose backing class is found by reflection from a stored class name and passed
 * to the BaseEditorPanel constructor, with the resolved Class cached in a static field so that
 * later dialogs skip the lookup.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ClassBackedDialog extends BaseEditorPanel {

    private static final String className = xorToString(xorChars(""));

    public ClassBackedDialog(EventContext context, boolean readOnly) {
        // The conditional assignment calls loadClass only while classCache is still null, and
        // every later construction reuses the cached Class.
        super(context, classCache != null ? classCache : (classCache = loadClass(className)), readOnly);
    }
    static Class classCache;
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause, so callers handle no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
    private static char[] xorChars(String s) {
        // A one-character input gets an extra XOR on its only character before xorToString runs;
        // longer inputs pass through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 100;
        }
        return cs;
    }
    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] cs) {
        // Each character is XORed with the value picked by its index modulo 5, so indices 0 and 5
        // use the same value; intern makes equal results share one String instance.
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] = (char) (cs[i] ^ switch (i % 5) {
            case 0 -> 76;
            case 1 -> 88;
            case 2 -> 61;
            case 3 -> 108;
            default -> 100;
            });
        }
        return new String(cs).intern();
    }
}
