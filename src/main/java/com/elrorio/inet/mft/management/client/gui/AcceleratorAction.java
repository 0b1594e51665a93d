/*
 * Swing action bound to Ctrl+R that runs a ShowStatisticsAction for each domain returned by the
 * shared ClientServices selection. The constructor passes the static name and description to
 * ContextAction, stores the key stroke under the acceleratorKey property, and keeps the selection.
 * The static block fills those three strings when the class loads, before any constructor reads
 * them. When MainFrame.singleStep is true, at most the first domain is handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class AcceleratorAction extends ContextAction {

    // ------------------------------------------------------------ Variables --
    private static final String name;
    private static final String description;
    private final ClientServices selection;


    // ----------------------------------------------------------------- Setup --

    public AcceleratorAction(EventContext context, ClientServices selection) {
        super(context, name, description);
        putValue(acceleratorKey, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                                        KeyEvent.CTRL_MASK));

        // Assert.notNull guards the selection here, so actionPerformed calls getDomains without
        // its own null check.
        Assert.notNull(selection);
        this.selection = selection;
    }

    // -------------------------------------------------------------- Methods --

    public void actionPerformed(ActionEvent e) {
        // singleStep is read once per invocation, so a change while the loop runs does not affect
        // it.
        boolean service = MainFrame.singleStep;
        NavigationNodes[] selected = selection.getDomains();
        int i = 0;
        while (i < selected.length) {
            // Each ShowStatisticsAction is built for one domain name and invoked directly with a
            // null event, so it must not depend on the ActionEvent.
            new ShowStatisticsAction(context, selected[i].getName()).actionPerformed(null);
            // With three selected domains and singleStep set, only the first gets statistics; with
            // an empty selection the loop never runs.
            if (service) {
                return;
            }
            i++;
        }
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareChars(String arg) {
        char[] chars = arg.toCharArray();

        // A one-character input gets an extra XOR with 0x25 here, and decode then applies its own
        // position key on top.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (int)0x25);
        }
        return chars;
    }
    private static final String acceleratorKey;

    /**
     * XORs each char in place with a key chosen by position mod 5: indexes 0, 5 and 10 use 0x47,
     * and indexes 4 and 9 use 0x25. The input array is overwritten and the interned result is
     * returned.
     */
    private static String decode(char[] chars) {
        char[] c = chars;
        int len = c.length;
        for (int i = 0; len > i; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = (int)0x47;
                    break;
                case 1:
                    k = (int)0x75;
                    break;
                case 2:
                    k = (int)0x52;
                    break;
                case 3:
                    k = (int)0x03;
                    break;
                default:
                    k = (int)0x25;
            }
            c[i] = (char)(c[i] ^ k);
        }
        return new String(chars).intern();    }
    static {
        acceleratorKey = decode(prepareChars(""));
    	description  = decode(prepareChars(""));
    	name  = decode(prepareChars(""));
    }
}
