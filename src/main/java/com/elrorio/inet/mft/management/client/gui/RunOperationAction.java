/*
 * A context action whose only effect is to ask the service limits panel to update its controls.
 * Its two label strings are built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunOperationAction extends ContextAction {

    /**
     * Checked non-null in the constructor, so actionPerformed can call it without a null guard.
     */
    private final ServiceLimitsPanel handler;

    private static final String[] strings = {
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    public RunOperationAction(EventContext properties, ServiceLimitsPanel handler) {
        super(properties, strings[0], strings[1]);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        // The event itself is ignored; every trigger simply reruns the panel's control update.
        handler.updateControls();
    }

    /**
     * Alters only a one-character input, by XOR with the same key used for position 4 in
     * xorToString; other lengths pass through unchanged.
     */
    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= '~';
        }
        return k;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index modulo 5, then interns
     * the string so equal labels share one instance.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = 5;
                    break;
                case 1:
                    hash = '5';
                    break;
                case 2:
                    hash = '\u001d';
                    break;
                case 3:
                    hash = 'r';
                    break;

                default:
                    hash = '~';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
