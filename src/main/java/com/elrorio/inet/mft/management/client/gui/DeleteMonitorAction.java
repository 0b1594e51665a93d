/*
 * Deletes the directory monitor selected in a sorted JTable. The selected view row is mapped to a
 * model row, the user confirms, and ConnectTask2 runs with the user name and the monitor name.
 * Only when that task succeeds is the row removed from the DirectoryMonitorTableModel; any failure
 * is fired as an ErrorEvent. The four static texts are set in the trailing static block, which
 * needs codes to be initialized first.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteMonitorAction extends ContextAction {
    private final JTable table;
    private final DirectoryMonitorTableModel monitorModel;
    private final String userName;

    /**
     * These blank finals are assigned in the static block at the end of the class.
     */
    private static final String name, label, confirmTitle, confirmMessage;
    
    public DeleteMonitorAction(EventContext context, String userName, JTable table, DirectoryMonitorTableModel monitorModel) {
        super(context, DeleteMonitorAction.name, DeleteMonitorAction.label);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;
        Assert.notNull(userName);
        this.userName = userName;
    }

    public void actionPerformed(ActionEvent event) {
        // -1 means nothing is selected, so the action does nothing.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // The table's model must be a TableSorter. modelIndex turns the sorted view row into the
        // underlying index; for example, view row 0 may be model row 3, and the monitor must be
        // looked up by that model index.
        int mappedRow = ((TableSorter)table.getModel()).modelIndex(selectedRow);
        DirectoryMonitor monitor = monitorModel.getMonitor(mappedRow);
        if (!confirmDelete(monitor)) {
            return;
        }
        try {
            // The row is removed only after the task returns without throwing, so a failed
            // deletion leaves the table unchanged.
            new ConnectTask2(context, userName, monitor.getName()).runAndCheck();
            monitorModel.removeMonitor(mappedRow);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(DirectoryMonitor monitor) {
        // Shows the monitor name as the message argument and returns whether the user confirmed.
        return new Confirmation(context, confirmTitle, confirmMessage).show(monitor.getName());
    }
    
    private static char[] prepareChars(String string){
        char[] chars = string.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ '>');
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
    
    /**
     * Declared above the static block so decode sees the key. If this line were moved below the
     * block, decode would read a null array.
     */
    private static final char[] codes = prepareChars("zLN\\>");

    static {
        label = decode(prepareChars(""));
        name = decode(prepareChars(""));
        confirmTitle = decode(prepareChars(""));
        confirmMessage = decode(prepareChars(""));
    }
}
