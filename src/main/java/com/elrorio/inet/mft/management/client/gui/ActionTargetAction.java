/*
 * Context action that, when triggered, has its TreePanel apply itself to the current selection.
 * Its name and description are static strings built once in the static initializer and handed to
 * the ContextAction superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ActionTargetAction
extends ContextAction {
    private static final String name;
    private static final String description;
    private TreePanel target;

    public ActionTargetAction(EventContext eventContext, TreePanel expressionPanel) {
        // name and description are already assigned at this point, because the static block runs
        // when the class is initialized, before any instance can be created.
        super(eventContext, name, description);
        // A null panel is rejected here, so actionPerformed can call the target without a null
        // check.
        Assert.notNull(expressionPanel);
        this.target = expressionPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // All the work is delegated to the panel, and the ActionEvent is not read.
        this.target.applyToSelected();
    }

    static {
        description = ActionTargetAction.decode(ActionTargetAction.prepareChars(""));
        name = ActionTargetAction.decode(ActionTargetAction.prepareChars(""));
    }

    /**
     * Only a one-character input is altered here, by an XOR with 0x48. Longer inputs pass through
     * unchanged, and decode then applies its full key cycle.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x48);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        // The key is chosen by position modulo 5, so index 0 uses 60 and index 6 uses 125 (6 % 5 =
        // 1). The array passed in is overwritten in place.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // intern returns the pooled canonical instance, so equal results from separate calls are
        // the same String object.
        return new String(chars).intern();
    }
}
