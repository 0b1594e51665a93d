/*
 * A ContextAction whose only behaviour is to call reload on the DomainServicePanel2 it was built
 * with. Its two constructor texts are made once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction2 extends ContextAction {

    private final DomainServicePanel2 handler;

    /**
     * Entry 0 and entry 1 are passed in that order to the ContextAction constructor.
     */
    private static final String[] strings = {
        decode(prepareChars("")),
        decode(prepareChars(""))
        };

    public DelegatingAction2(EventContext context, DomainServicePanel2 handler) {
        super(context, strings[0], strings[1]);
        // A null handler fails here at construction rather than on the first click.
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.reload();
    }
    
    // decodes the obfuscated string constants
    private static char[] prepareChars(String string) {
        // Only a one-character literal is changed here, with its char XORed with 0x44; other
        // lengths are returned as they are.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(0x44 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decode(char[] charEncoded) {
        // Each char is XORed in place with the key for its position modulo 5, and the resulting
        // String is interned.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 0x31; break;
            case 1: x = 0x13; break;
            case 2: x = 0x49; break;
            case 3: x = 0x6a; break;
            default: x = 0x44; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return (new String(charEncoded)).intern();
    }
}
