/*
 * Builds a BaseEditorPanel for one fixed class, which is loaded by name the first time any
 * instance is created and then cached in editedClass; the flat flag goes straight to the
 * superclass. The class name is rebuilt at class load through xorChars and xorToString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class FlaggedPanel extends BaseEditorPanel {
    static Class editedClass;
    private static final String encodedKey = xorToString(xorChars(""));

    public FlaggedPanel(EventContext context, boolean flat) {
        super(context, editedClass == null ? (editedClass = loadClass(encodedKey)) : editedClass, flat);
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the lookup exception as its cause, which
     * surfaces from the first constructor call.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character key has that character XORed with 0x7f before xorToString runs.
     */
    private static char[] xorChars(String key) {
        char[] c = key.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x7f;
        }
        return c;
    }
    
    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String xorToString(char[] value) {
        // The XOR value depends on the index modulo 5, so index 6 uses 0x1e and index 8 uses 0x48.
        for (int i = 0, c = value.length; i < c; i++) {
            switch (i % 5) {
                case 3:
                    value[i] ^= 0x48;
                    continue;
                case 4:
                    value[i] ^= 0x7f;
                    continue;
                case 0:
                    value[i] ^= 0x6c;
                    continue;
                case 1:
                    value[i] ^= 0x1e;
                    continue;
                case 2:
                    value[i] ^= 0x28;
                    continue;
                default:
                    value[i] ^= 0x7f;
                    continue;
            }
        }
        return (new String(value)).intern();
    }
}
