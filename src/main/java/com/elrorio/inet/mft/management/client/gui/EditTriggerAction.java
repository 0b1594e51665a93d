/*
 * Context menu action that edits the trigger in the selected row of a trigger table. It copies the
 * model's trigger array, takes out the selected trigger and hands it to a TriggerWizard. On
 * confirmation it puts the rebuilt trigger back at the same position and replaces the model's
 * whole array, while canceling leaves the model untouched. The name and description keys are
 * resolved once in a static initializer, before any instance is built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditTriggerAction extends ContextAction {
    private static final String nameKey;
    private static final String descriptionKey;

    private final JTable table;

    public EditTriggerAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int indexOfTriggerToEdit = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so there is nothing to edit.
        if (indexOfTriggerToEdit == -1) return;

        TriggerTableModel model = (TriggerTableModel) table.getModel();

        // Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow the remove and
        // the later add. The selected view row is used directly as the index into the model's
        // array.
        List triggerList = new ArrayList(Arrays.asList(model.getTriggers()));
        Trigger selectedTrigger = (Trigger) triggerList.remove(indexOfTriggerToEdit);
        TriggerWizard wizard = new TriggerWizard(context, selectedTrigger);
        if (showEditor(wizard)) {
            return;
        }

        // Reinserting at the same index keeps the order: [A, B, C] with row 1 selected becomes [A,
        // C] after the removal and [A, B', C] after this add.
        triggerList.add(indexOfTriggerToEdit, wizard.buildTrigger());
        model.setTriggers((Trigger[]) triggerList.toArray(new Trigger[triggerList.size()]));
    }

    /**
     * Returns true when the wizard was canceled, which is why actionPerformed returns early on
     * true; the flag is read after dispose.
     */
    private boolean showEditor(TriggerWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    static {
        // Runs once at class loading, so both keys are set before the constructor passes them to
        // super.
        nameKey = decode(prepareChars(""));
        descriptionKey = decode(prepareChars(""));
    }

    /**
     * A one-character input gets an extra XOR before decoding, while any other length, including
     * zero, passes through unchanged. toCharArray gives a fresh array, so the in-place change
     * leaves the argument string as it was.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x78);
            return chars;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decode(char[] chars) {
        // The key character is picked by index modulo 5, so it repeats every five characters; the
        // array is changed in place and keeps its length. The result is interned, so equal strings
        // share one instance.
        char[] enc = chars;
        int size = enc.length;
        for (int i = 0; i < size; i++) {
            char encChar = enc[i];
            char decodedChar;
            switch (i % 5) {
                case 0:
                    decodedChar = 92;
                    break;
                case 1:
                    decodedChar = 79;
                    break;
                case 2:
                    decodedChar = 73;
                    break;
                case 3:
                    decodedChar = 9;
                    break;
                default:
                    decodedChar = 120;
            }
            enc[i] = (char) (encChar ^ decodedChar);
        }
        return new String(enc).intern();
    }
}
