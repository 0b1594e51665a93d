/*
 * Action that calls applyRules on its DomainRulesPanel whenever it is performed; its name and
 * description come from the labels array decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class TargetAction extends ContextAction {

    private final DomainRulesPanel target;
    private static final String[] labels = {
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    public TargetAction(EventContext context, DomainRulesPanel target) {
        // The order is reversed against the array: labels[1] is the name and labels[0] the
        // description.
        super(context, labels[1], labels[0]);
        // A null panel is rejected here, so actionPerformed calls the target without a check.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        target.applyRules();
    }

    /**
     * Only a one-character input is changed, XORed with 65, the value decode uses at positions 4,
     * 9 and so on.
     */
    private static char[] prepareChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 65);
        }
        return c;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char input[]) {
        // Index 8 gives 8 % 5 = 3, so key 108.
        for (int i = 0, len = input.length; i < len; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 65;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }

}
