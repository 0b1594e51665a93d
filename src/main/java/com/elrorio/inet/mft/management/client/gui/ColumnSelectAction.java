/*
 * Defines a context action that lets the user pick a row type in a TypeSelectDialog and appends
 * the chosen action context to the table's model. configure must be called before the action runs;
 * otherwise rowType and properties are still null when the dialog is built. The table's model must
 * be an ActionContextTableModel. The name and description keys are built when the class loads by
 * prepareChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ColumnSelectAction
        extends ContextAction {

    private final JTable table;
    private Class rowType;
    private ObjectProperty[] properties;
	private static final String nameKey = decode(prepareChars(""));
	private static final String descriptionKey = decode(prepareChars(""));

    public ColumnSelectAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    /**
     * Both arguments are null-checked and stored. A later call replaces the previous configuration
     * for the next dialog.
     */
    public void configure(Class rowType, ObjectProperty[] properties) {
        Assert.notNull(rowType);
        this.rowType = rowType;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent e) {
        // The cast throws ClassCastException if the table holds a different model type.
        ActionContextTableModel model = (ActionContextTableModel)table.getModel();
        TypeSelectDialog dialog = new TypeSelectDialog(context, rowType, properties);

        // runDialog returns true on cancel, and in that case nothing is added to the model.
        if (runDialog(dialog)) {
            return;
        }
        model.addActionContext(dialog.getActionContext());
    }

    private boolean runDialog(TypeSelectDialog dialog) {
        dialog.setVisible(true);
        // The cancel flag is read after dispose. It reflects the choice the user made while the
        // dialog was shown.
        dialog.dispose();
        return dialog.isCanceled();
    }
    
    private static char[] prepareChars(String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (85 & 0xFF);
        }
        return buf;
    }

    private static String decode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        // Uses the same position-keyed XOR as the sibling classes, with keys 8, 71, 25, 62 and 85
        // for index modulo 5 values 0 through 4.
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 8;
                break;
            case 1:
                key = 71;
                break;
            case 2:
                key = 25;
                break;
            case 3:
                key = 62;
                break;
            default:
                key = 85;
                break;
            }
            target[index] = (char)(c ^ key);
        }
        return new String(buf).intern();
    }
}
