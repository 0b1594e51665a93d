/*
 * An action whose only effect is to call saveTriggers on the DomainTriggersPanel it was given. Its
 * label is strings[1] and its description strings[0].
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ReloadAction2 extends ContextAction {

    private final DomainTriggersPanel reloadTarget;

    public ReloadAction2(EventContext context, DomainTriggersPanel reloadTarget) {
        super(context, strings[1], strings[0]);
        // The target must be non-null, because actionPerformed calls it without checking.
        Assert.notNull(reloadTarget);
        this.reloadTarget = (reloadTarget);
    }

    public void actionPerformed(ActionEvent ev) {
        reloadTarget.saveTriggers();
    }
    private static final String[] strings = {
        decode(prepareChars("")),
        decode(prepareChars("")),
    };

    /**
     * A one-character input is XORed with 'H'; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] result = encoded.toCharArray();
        if (result.length == 1) {
            result[0] ^= (char) 'H';
        }
        return result;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5; positions 1 and
     * 2 share the key 'T'.
     */
    private static String decode(char[] chars) {
        char[] charArray;
        int length = (charArray = chars).length;
        for (int j = 0; (length = length) > j; j++) {
            int decoded = (charArray[j] ^ ((j % 5) == 0 ? '@' : (j % 5) == 1 ? 'T' : (j % 5) == 2 ? 'T' : (j % 5) == 3 ? 'v' : 'H'));
            charArray[j] = (char) decoded;
        }
        return new String(charArray).intern();
    }
}
