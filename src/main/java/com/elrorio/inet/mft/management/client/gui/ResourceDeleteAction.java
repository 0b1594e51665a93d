/*
 * Context action that deletes the resource selected in a sorted table. It maps the view row to a
 * model row, asks the user to confirm, and runs a ServiceTask with the domain name and the
 * resource name. It removes the row from the ResourceTableModel only after that task returns.
 * Errors from the task are reported through an ErrorEvent and leave the table unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ResourceDeleteAction
extends ContextAction {
    /**
     * The table must use a TableSorter as its model, because actionPerformed casts to it.
     */
    private final JTable table;
    /**
     * This is the unsorted model whose indices the TableSorter maps to and from.
     */
    private final ResourceTableModel model;
    /**
     * The domain name is passed to every ServiceTask this action creates.
     */
    private final String domainName;
    /**
     * labels[1] and labels[0] are the action's name and description. labels[3] and labels[2] go to
     * the confirmation prompt.
     */
    private static final String[] labels;

    public ResourceDeleteAction(EventContext eventContext, String domainName, JTable jTable, ResourceTableModel resourceTableModel) {
        // The superclass is given labels[1] as the name and labels[0] as the description.
        super(eventContext, labels[1], labels[0]);
        Assert.notNull(jTable);
        this.table = jTable;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceTableModel);
        this.model = resourceTableModel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        int selectedRow = this.table.getSelectedRow();
        // -1 means no row is selected, and the action then does nothing.
        if (selectedRow == -1) {
            return;
        }
        // This cast sits outside the try block, so a model that is not a TableSorter throws
        // directly rather than being reported as an ErrorEvent.
        TableSorter tableSorter = (TableSorter)this.table.getModel();
        // Sorting reorders rows, so a view row has to be mapped to the model. After sorting, view
        // row 0 may be model row 3, and that model row's descriptor is the one deleted.
        int modelIndex = tableSorter.modelIndex(selectedRow);
        ResourceDescriptor resourceDescriptor = this.model.getResourceDescriptor(modelIndex);
        // Cancelling returns before any task is created.
        if (!this.confirmDelete(resourceDescriptor)) {
            return;
        }
        try {
            ServiceTask serviceTask = new ServiceTask(this.context, this.domainName, resourceDescriptor.getName());
            // The task runs before the row is removed. If it throws, the row stays in the model
            // and the catch below reports the error.
            serviceTask.execute11();
            this.model.removeResourceDescriptor(modelIndex);
        } catch (Throwable throwable) {
            ErrorEvent errorEvent = new ErrorEvent(this.context, throwable, true);
            errorEvent.fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor resourceDescriptor) {
        // show's boolean result decides whether the deletion goes ahead. The descriptor is passed
        // to the confirmation along with the two labels.
        Confirmation confirmation = new Confirmation(this.context, labels[3], labels[2]);
        return confirmation.show(resourceDescriptor);
    }

    static {
        labels = new String[]{ResourceDeleteAction.decode(ResourceDeleteAction.prepareChars("")), ResourceDeleteAction.decode(ResourceDeleteAction.prepareChars("")), ResourceDeleteAction.decode(ResourceDeleteAction.prepareChars("")), ResourceDeleteAction.decode(ResourceDeleteAction.prepareChars(""))};
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x3C. Longer inputs are returned
     * unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x3C);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String decode(char[] chars) {
        // The key cycles with i % 5, so index 4 and index 9 both use 60. Each character is
        // overwritten in the given array.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so equal strings share one instance.
        return new String(chars).intern();
    }
}
