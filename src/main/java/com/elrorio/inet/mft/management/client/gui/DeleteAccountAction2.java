/*
 * A context action that deletes the account selected in a sorted account table. actionPerformed
 * maps the selected view row to a model row through the table's TableSorter and asks the user to
 * confirm with the account's login. It then runs a ConnectTask for the service and that login, and
 * removes the row from the AccountTableModel only if the task succeeds. Any failure is fired as an
 * ErrorEvent instead of propagating. The action name, description and confirmation texts are
 * static strings built once at class load by prepareChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction2 extends ContextAction {

    /**
     * The table, model and service name are all asserted non-null here, so actionPerformed can use
     * them without further checks.
     */
    public DeleteAccountAction2(EventContext eventContext, String serviceName, JTable table, AccountTableModel model) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.accounts = model;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        // getSelectedRow returns -1 when no row is selected, and then the action does nothing.
        int viewIndex = table.getSelectedRow();
        if (viewIndex == -1) {
            return;
        }
        // The cast assumes the table's model is a TableSorter. The view index must be translated,
        // because after sorting view row 0 may be model row 4. The model index is used both to
        // fetch the account and to remove its row.
        TableSorter sorter = (TableSorter)table.getModel();
        int modelIndex = sorter.modelIndex(viewIndex);
        Account current = accounts.getAccount(modelIndex);
        if (!confirmDelete(current)) {
            return;
        }
        try {
            ConnectTask task = new ConnectTask(context, serviceName, current.getLogin());
            task.runAndCheck();
            // This line is reached only when runAndCheck returns without throwing, so a failed
            // delete leaves the table's rows untouched.
            accounts.removeRow(modelIndex);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean confirmDelete(Account current) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        return confirmation.show(current.getLogin());
    }

    private final JTable table;
    private final AccountTableModel accounts;
    private final String serviceName;

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String confirmTitle = decode(prepareChars(""));
    private static final String confirmMessage = decode(prepareChars(""));

    /**
     * Only a one-character string is changed, with its single char XORed with 112. Arrays of any
     * other length pass through as they are.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 112);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String decode(char[] chars) {
        // Each char is XORed with a key chosen by its position modulo 5, in the order 49, 113,
        // 107, 99, 112. For example, index 7 falls in case 2 and uses 107. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 49);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 113);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 107);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 99);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 112);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
