/*
 * Context action whose only effect is to call reload on the DomainEditorPanel handler given at
 * construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunHandlerAction extends ContextAction {

    /**
     * Built once at class load; the constructor passes element 1 as the action's name and element
     * 0 as its description, in that order.
     */
    private static final String[] labels = new String[]{
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * Non-null is enforced in the constructor, so actionPerformed calls reload without a check.
     */
    private final DomainEditorPanel handler;

    public RunHandlerAction(EventContext context, DomainEditorPanel handler) {
        super(context, labels[1], labels[0]);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.reload();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x42.
     */
    private static char[] prepareChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x42;
        }

        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5, then interns
     * the result.
     */
    private static String decode(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 70;
                    break;
                case 1:
                    chars[i] ^= 21;
                    break;
                case 2:
                    chars[i] ^= 79;
                    break;
                case 3:
                    chars[i] ^= 28;
                    break;
                default:
                    chars[i] ^= 66;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
