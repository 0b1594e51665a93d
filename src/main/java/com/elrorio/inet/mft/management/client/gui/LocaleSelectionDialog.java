/*
 * A dialog without an owner window that shows a LocaleSelectionPanel built from the given locales,
 * at a fixed size of 350 by 240. The title is resolved through StringResource, and
 * getSelectedLocale forwards to the panel's current selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog extends StandardDialog {

    private static final String title = decodeString(toCharArrayXor(""));
    private static final Dimension size = new Dimension(350, 240);

    private final LocaleSelectionPanel content;


    public LocaleSelectionDialog(EventContext context, Locale[] availableLocales) {
        // The panel has to be created inline in the super call, so the constructor recovers it
        // afterwards through getContent.
        super(null, new StringResource(context, title).toString(),
                new LocaleSelectionPanel(context, availableLocales), context);

        // The cast relies on getContent returning the panel passed to the superclass constructor.
        this.content = (LocaleSelectionPanel)getContent();

        setSize(size);
    }


    public Locale getSelectedLocale() {
        return content.getSelectedLocale();
    }
    // decodes the obfuscated string constants
    private static char[] toCharArrayXor(String string) {
        // Only a one-character literal is altered here, with its char XORed with 93.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(93 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decodeString(char[] charEncoded) {
        // Each char is XORed in place with the key for its position modulo 5, and the resulting
        // String is interned.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 0x17; break;
            case 1: x = 0x07; break;
            case 2: x = 0x43; break;
            case 3: x = 0x0f; break;
            default: x = 0x5d; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return (new String(charEncoded)).intern();
    }
}
