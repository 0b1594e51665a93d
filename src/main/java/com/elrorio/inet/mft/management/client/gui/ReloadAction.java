/*
 * An action that calls applyDescriptor on the given PasswordServicePanel when fired. Its name and
 * description are the two entries of a string table computed at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ReloadAction extends ContextAction {

    /**
     * Entry 1 is passed to super as the name and entry 0 as the description.
     */
    private static final String[] strings = {
        decode(prepareChars("")), decode(prepareChars(""))
    };

    private final PasswordServicePanel controller;

    public ReloadAction(EventContext context, PasswordServicePanel controller) {
        super(context, strings[1], strings[0]);
        // A null controller fails here at construction rather than when the action fires.
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.applyDescriptor();
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged.
        if (chars.length == 1)
            chars[0] ^= 71;
        return chars;
    }

    private static String decode(char[] s) {
        int length = s.length;
        char[] chars = s;
        // Each char is XORed in place with a value picked by its index modulo 5, so the values
        // repeat every five chars.
        for (int i = 0; length > i; i++) {
            char ch = chars[i];
            char secret;
            switch (i % 5) {
                case 0:
                default:
                    secret = '#';
                    break;

                case 1:
                    secret = 'B';
                    break;

                case 2:
                    secret = 'v';
                    break;

                case 3:
                    secret = '\005';
                    break;

                case 4:
                    secret = 'G';
                    break;
            }
            chars[i] = (char) (ch ^ secret);
        }

        return (new String(chars)).intern();
    }
}
