/*
 * A Swing table model that shows one row per account, with columns for name, login, home directory
 * and an enabled/disabled text. Each account is wrapped in an AccountRow, and every column value
 * is read from that wrapper. A separate map holds transfer quotas keyed by login. That map is null
 * until setQuotas is called, so setQuotas must come before setAccount, getQuota or any other quota
 * lookup. The row-changing methods fire fireTableDataChanged so that attached views redraw, but
 * setSelectedLogins does not fire it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel
        extends AbstractTableModel
{

    /**
     * Resource keys for column 3; they are resolved through StringResource each time a cell is
     * read, not once here.
     */
    private static final String enabledText = decodeString(toXorChars(""));
    private static final String disabledText = decodeString(toXorChars(""));
    /**
     * One key per column: the array length is the column count, and the order must match the cases
     * in getValueAt.
     */
    private static final String[] columnKeys =
            {
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars("")),
                    decodeString(toXorChars(""))
            };

    private final EventContext eventContext;
    /**
     * Holds AccountRow objects, and list index equals table row index.
     */
    private final List rows;
    /**
     * Stays null until setQuotas; looked up by Account.getLogin().
     */
    private Map quotas;


    public AccountTableModel(EventContext context)
    {
        Assert.notNull(context);
        eventContext = context;
        rows = new ArrayList();
    }

    public Account[] getAccounts()
    {
        // Unwraps the rows into a new array in table order.
        Account[] list = new Account[rows.size()];
        for (int i = 0; i < list.length; i++)
        {
            list[i] = getAccount(i);
        }
        return list;
    }

    public void setAccounts(Account[] list)
    {
        // Replaces all rows at once; an empty array leaves the table empty, and one data-changed
        // event covers the whole swap.
        rows.clear();
        for (int i = 0; i < list.length; i++)
        {
            rows.add(new AccountRow(list[i]));
        }
        fireTableDataChanged();
    }

    public Account getAccount(int index)
    {
        return ((AccountRow) rows.get(index)).getAccount();
    }

    public void addAccount(Account account)
    {
        rows.add(new AccountRow(account));
        fireTableDataChanged();
    }

    public void setAccount(int index, Account account)
    {
        // getQuota must run before the row is replaced, because it looks up the quota by the old
        // account's login; the new quota combines that old quota with the new account.
        AccountTransferQuota quota = new AccountTransferQuota(getQuota(index), account);
        // The entry is re-keyed, so a rename moves the quota: for a login changed from "a" to "b",
        // the "a" entry is removed and the combined quota is stored under "b".
        quotas.remove(getAccount(index).getLogin());
        rows.set(index, new AccountRow(account));

        quotas.put(account.getLogin(), quota);

        fireTableDataChanged();
    }

    public void removeRow(int row)
    {
        rows.remove(row);
        fireTableDataChanged();
    }

    public boolean containsAccount(Account account)
    {
        // Wraps the account and uses List.contains, so the match follows AccountRow's equals.
        return rows.contains(new AccountRow(account));
    }

    public Map getQuotas()
    {
        return quotas;
    }

    public void setQuotas(Map quotas)
    {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountTransferQuota getQuota(int row)
    {
        Account account = getAccount(row);
        AccountTransferQuota q = (AccountTransferQuota) quotas.get(account.getLogin());
        // An account without an entry gets a fresh default quota built from the account; it is not
        // stored in the map, so repeated calls return new objects.
        q = q != null ? q : new AccountTransferQuota(account);
        return q;
    }

    public void setSelectedLogins(String[] logins)
    {
        // Only rows whose login appears in the array become enabled, and all others are set to
        // disabled. No table event is fired here.
        List loginList = Arrays.asList(logins);
        for (int i = 0, n = rows.size(); i < n; i++)
        {
            AccountRow row = (AccountRow) rows.get(i);
            row.setEnabled(loginList.contains(row.getLogin()));
        }
    }

    public int getColumnCount()
    {
        return columnKeys.length;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        AccountRow row = (AccountRow) rows.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                return row.getName();
            case 1:
                return row.getLogin();
            case 2:
                return row.getHomeDirectory();
            case 3:
                // Column 3 turns the row's flag into localized text.
                return new StringResource(eventContext, row.isEnabled() ? enabledText : disabledText).toString();
        }
        // Any column index outside 0 to 3 falls through the switch to here.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column)
    {
        return new StringResource(eventContext, columnKeys[column]).toString();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();

        // A single-character input gets one extra XOR step here, before decodeString applies its
        // own key to it.
        if (chars.length == 1)
        {
            chars[0] ^= '\013';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] str)
    {
        // Decoding works in place: the caller's array is modified and then copied into the new
        // String.
        char[] chars = str;
        int temp = str.length;
        for (int i = 0; i < temp; i++)
        {
            int chval = '\013';


            // The key value depends on i % 5; position 4 of each cycle keeps the default value set
            // just above.
            switch (i % 5)
            {
                case 0:
                    chval = '\021';
                    break;
                case 1:
                    chval = '\032';
                    break;
                case 2:
                    chval = 's';
                    break;
                case 3:
                    chval = 'F';
                    break;


                case 4:
                    break;
            }
            chars[i] ^= chval;
        }

        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }


}
