/*
 * Action whose label and behavior follow a selected flag that callers set with setSelected. When
 * selected, it runs a ServiceStartTask7 and, if ShowStatisticsAction.mode is non-zero, a
 * ResourceStringTask; when not selected, it runs only the ResourceStringTask. It then runs a
 * ShowStatisticsAction for the same target, and any Throwable from these steps is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

public final class ToggleStateAction extends ContextAction {

    private static final String trueName = decode(prepareChars(""));
    private static final String falseName = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));
    private static final String valueKey = decode(prepareChars(""));

    private final String target;
    /**
     * Starts false, matching the falseName label passed to super; setSelected keeps the flag and
     * the label in step.
     */
    private boolean selected;

    public ToggleStateAction(EventContext context, String target ) {
        super(context, falseName, description);
        Assert.notNull(target);
        this.target = target;
    }

    public void setSelected(boolean isSelected){
        String name = isSelected ? trueName : falseName;
        // The label is localized when setSelected runs and stored under valueKey via putValue.
        putValue(valueKey, new StringResource(context, name).toString());
        this.selected = isSelected;
    }

    public void actionPerformed(ActionEvent e) {

        try {
            // For example, with selected true and mode 0, only ServiceStartTask7 runs before the
            // statistics step; with a non-zero mode, ResourceStringTask follows it.
            if (selected) {
                new ServiceStartTask7(context, target).execute15();
                if (ShowStatisticsAction.mode != 0) {
                    new ResourceStringTask(context, target).execute14();
                }
            } else {
                new ResourceStringTask(context, target).execute14();
            }

            // Reached only if the tasks above did not throw; the same event is passed on.
            new ShowStatisticsAction(context, target).actionPerformed(e);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x1F.
     */
    private static char[] prepareChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x1F;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5; indexes 0 and 1 share
     * key 45. Returns the interned string.
     */
    private static String decode(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 45;
                    break;
                case 1:
                    chars[i] ^= 45;
                    break;
                case 2:
                    chars[i] ^= 123;
                    break;
                case 3:
                    chars[i] ^= 126;
                    break;
                default:
                    chars[i] ^= 31;
                    break;
            }
        }

        return new String(chars).intern();
    }

}
