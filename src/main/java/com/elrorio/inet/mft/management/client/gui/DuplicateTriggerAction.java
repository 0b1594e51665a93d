/*
 * Context action that copies the trigger in the table's selected row and appends the copy to the
 * TriggerTableModel with a prefix added to its name. Nothing happens when no row is selected. The
 * name, description and prefix texts are decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DuplicateTriggerAction extends ContextAction {
    private final JTable table;

    public DuplicateTriggerAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        TriggerTableModel model = (TriggerTableModel)table.getModel();
        // The selected view row is used directly as the model index, with no sorter conversion
        // like the one the account edit action performs.
        Trigger trigger = model.getTrigger(selectedRow);
        Trigger newTrigger = new Trigger(trigger);
        // The prefix goes in front of the copied name, so a trigger named Upload becomes prefixKey
        // followed by Upload.
        newTrigger.setName(new StringBuffer().append(DuplicateTriggerAction.prefixKey).append(newTrigger.getName()).toString());
        model.addTrigger(newTrigger);
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] ^= i % 5 == 4? (char)9 : i % 5 == 3? (char)78 : i % 5 == 2? (char)30 : i % 5 == 1? (char)118 : (char)125;
        }
        return new String(chars).intern();
    }



    private static final String nameKey;
    private static final String descriptionKey;
    private static final String prefixKey;

    static {
        nameKey = decode(prepareChars(""));
        descriptionKey = decode(prepareChars(""));
        prefixKey = decode(prepareChars(""));
    }
}
