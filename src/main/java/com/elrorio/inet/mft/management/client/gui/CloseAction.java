/*
 * Swing action that calls save() on the DomainPanel3 it was built with. Its name and label are
 * built from codes when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CloseAction extends ContextAction {
    private final DomainPanel3 target;

    /**
     * Must stay above strings, because static initializers run in textual order and decode reads
     * codes.
     */
    private static final char[] codes = prepareChars("1\b[Rg");

    private static final String[] strings = 
        {decode(prepareChars("")), decode(prepareChars(""))};

    public CloseAction(EventContext context, DomainPanel3 target) {
        super(context, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The only effect of firing this action is save on the target panel; no window or panel is
        // closed here.
        target.save();
    }
    
    /**
     * Only a one-character input is altered, XOR'd with 'g'.
     */
    private static char[] prepareChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 'g');
        } 
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] encoded){
        char[] c = encoded;
        int l = c.length;
        for (int i = 0; i < l; i++) {
            c[i] = (char) (c[i] ^ codes[i % codes.length]);
        }
        return new String(c).intern();
    }    
}
