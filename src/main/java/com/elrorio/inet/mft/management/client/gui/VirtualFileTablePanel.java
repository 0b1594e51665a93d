/*
 * Swing panel that lists virtual file descriptors in a single-selection table, with buttons bound
 * to actions that all work on that one table. The table model holds the data, and getFiles and
 * setFiles pass descriptor arrays straight through to it. At construction only the add action is
 * enabled, and a selection listener that receives this panel is attached. Static accessors let
 * other classes in the package reach the table and the actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class VirtualFileTablePanel extends ContextPanel {
    private static final String[] labels = {xorString(xorChars("")), xorString(xorChars(""))};
    /**
     * Preferred size of the table's scroll pane, 450 by 100 pixels.
     */
    private static final Dimension tableSize = new Dimension(450, 100);
    private final VirtualFileTableModel tableModel;
    private final JTable table;

    private final Action insertAction;
    private final Action deleteAction;
    private final Action addAction;
    private final Action editAction;
    private final Action renameAction;
    /**
     * Static count shared by all panels; it rises only for panels built while Event.eventToggle is
     * set.
     */
    public static int createdCount;

    public VirtualFileTablePanel(EventContext eventContext, ResourceDescriptor[] resourceDescriptors, boolean hasFiles) {
        // The 12-pixel vertical gap separates the table from the button row.
        super(new BorderLayout(0, 12), eventContext);
        tableModel = new VirtualFileTableModel(context);
        table = new JTable(tableModel);
        // insertAction holds a MoveUpAction and deleteAction a MoveDownAction; both are built with
        // true and start disabled.
        insertAction = new MoveUpAction(context, table, true);
        insertAction.setEnabled(false);
        deleteAction = new MoveDownAction(context, table, true);
        deleteAction.setEnabled(false);

        // The add action is the only one left enabled at construction; it and the edit action both
        // receive the resource descriptors.
        addAction = new SelectResourceAction(context, table, resourceDescriptors);

        editAction = new EditResourceAction(context, table, resourceDescriptors);
        editAction.setEnabled(false);

        // renameAction holds a RemoveRowAction configured with hasFiles and starts disabled.
        renameAction = new RemoveRowAction(context, table, hasFiles);
        renameAction.setEnabled(false);

        // The table and actions must exist before these calls: configureTable adjusts the table,
        // and layoutComponents wraps the actions in buttons.
        configureTable();
        layoutComponents();
        if (Event.eventToggle) {
            createdCount++;
        }
    }

    public VirtualFileDescriptor[] getFiles() {
        return tableModel.getDescriptors();
    }

    public void setFiles(VirtualFileDescriptor[] files) {
        tableModel.setDescriptors(files);
    }

    private void configureTable() {
        // Only one row can be selected at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The model must have at least three columns, or getColumn(2) throws. That column gets a
        // 15-pixel minimum and preferred width.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // The listener receives this panel rather than the table.
        table.getSelectionModel().addListSelectionListener(new RowNavigationEnabler(this));
    }

    private void layoutComponents() {
        JScrollPane tablePanel = new JScrollPane(table);
        tablePanel.setPreferredSize(tableSize);
        // labels[0] and labels[1] are the BorderLayout constraints for the table and the button
        // row.
        add(tablePanel, labels[0]);
        add(createButtonsRow(), labels[1]);
    }

    private JPanel createButtonsRow() {
        // Add, edit and remove buttons are grouped with 2, while the navigation pair below is
        // grouped with 0.
        JPanel operationsPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction),
                new JButton(editAction),
                new JButton(renameAction)
        }, 2);
        JPanel navigationPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(insertAction),
                new JButton(deleteAction),
        }, 0);
        // The navigation buttons come first and the operations second, combined with 17 and false.
        return UITools.createHorizontalPanel(new JComponent[]{ navigationPanel, operationsPanel }, 17, false);
    }

    /**
     * These package-private static accessors expose a given panel's private table and actions to
     * other classes in the package.
     */
    static JTable getTable(VirtualFileTablePanel panel) {
        return panel.table;
    }

    static Action getInsertAction(VirtualFileTablePanel panel) {
        return panel.insertAction;
    }

    static Action getDeleteAction(VirtualFileTablePanel panel) {
        return panel.deleteAction;
    }

    static Action getEditAction(VirtualFileTablePanel panel) {
        return panel.editAction;
    }

    static Action getRenameAction(VirtualFileTablePanel panel) {
        return panel.renameAction;
    }

    /**
     * Only a one-character input is XORed with '<' before xorString runs.
     */
    private static char[] xorChars(String _original) {
        char[] result = _original.toCharArray();
        if (result.length == 1) {
            result[0] ^= '<';
        }
        return result;
    }

    /**
     * Each character is XORed in place with 'c', 'T', '*', '*' or '<' by position modulo 5, so
     * positions 2 and 3 share a key. The interned string is returned.
     */
    private static java.lang.String xorString(char[] _ch) {
        char[] _ch0 = _ch;
        int _len = _ch0.length;
        char[] _ch1 = _ch0;
        for (int _i=0; _len>_i; _i++) {
            switch (_i%5){
                case 0: {
                    _ch1[_i] ^= 'c';
                    break;
                }
                case 1: {
                    _ch1[_i] ^= 'T';
                    break;
                }
                case 2: {
                    _ch1[_i] ^= '*';
                    break;
                }
                case 3: {
                    _ch1[_i] ^= '*';
                    break;
                }
                case 4: {
                    _ch1[_i] ^= '<';
                    break;
                }
            }
        }
        return new java.lang.String(_ch1).intern();
    }

}
