/*
 * Context action that moves the selected row of a JTable one place down and keeps that row
 * selected. The table's model must implement RowList, which performs the move and reports the
 * row's new index. When built with hookListSelectionEvents, the action listens to the table's
 * selection and enables itself only while a row other than the last is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveDownAction extends ContextAction implements ListSelectionListener {

    private static final String actionName = decode(prepareChars(""));
    private static final String actionTooltip = decode(prepareChars(""));

    private final JTable table;
    private final RowList rowList;

    public MoveDownAction(EventContext context, JTable table) {
        // This form does not track selection, so its enabled state is left to the caller.
        this(context, table, false);
    }

    public MoveDownAction(EventContext context, JTable table, boolean hookListSelectionEvents) {
        super(context, actionName, actionTooltip);
        Assert.notNull(table);
        this.table = table;
        this.rowList = (RowList)this.table.getModel();
        if (hookListSelectionEvents) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Called once here so the initial enabled state matches the selection present at
            // construction.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        int index = table.getSelectedRow();
        index = rowList.moveDown(index);
        // Selecting the returned index makes the highlight follow the moved row; when the listener
        // is hooked, this change also re-runs updateEnabled.
        table.getSelectionModel().setSelectionInterval(index, index);
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        int index = table.getSelectedRow();
        // With 5 rows, rows 0 to 3 enable the action, while row 4 (the last) and -1 (no selection)
        // disable it.
        setEnabled(index != -1 && index < table.getRowCount() - 1);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String strOrig) {
        char[] chars = strOrig.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 51;
        }
        return chars;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String decode(char[] strOrig) {
        for (int i = 0, charsLength = strOrig.length; i < charsLength; i++) {
            strOrig[i] = (char) (strOrig[i] ^ (i % 5 == 0 ? 125 : (i % 5 == 1 ? 6 : (i % 5 == 2 ? 33 : (i % 5 == 3 ? 76 : 51)))));
        }
        return new String(strOrig).intern();
    }
}
