/*
 * Context action that makes the given DomainTab restore its description when triggered. Its name
 * and description come from a two-entry label table filled when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction extends ContextAction {
    private final DomainTab controller;

    public ControllerAction(EventContext context, DomainTab controller) {
        super(context, labels[0], labels[1]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.restoreDescription();
    }

    /**
     * Only a one-character input gets this extra XOR; longer inputs pass through unchanged before
     * decode.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    /**
     * Decodes in place by XORing character i with a constant chosen by i modulo 5, then interns
     * the result so equal labels share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 4? (char)96 : i % 5 == 3? (char)71 : i % 5 == 2? (char)69 : i % 5 == 1? (char)104 : (char)83;
        }
        return new String(chars).intern();
    }



    private static final String[] labels;

    static {
        labels = new String[]{
            decode(prepareChars("")),
            decode(prepareChars(""))
        };
    }
}
