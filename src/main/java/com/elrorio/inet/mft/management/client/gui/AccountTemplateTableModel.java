/*
 * A Swing table model over a list of AccountTemplate objects, with one column showing each
 * template's name. Every mutator changes the backing list and then calls fireTableDataChanged, so
 * an attached JTable redraws all rows. getRowCount and getValueAt read that same list. The column
 * header text is looked up through StringResource in the supplied EventContext, using keys that
 * are built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel
{

    /**
     * One entry per column. getColumnCount returns this array's length and getColumnName resolves
     * each entry as a resource key, so adding a column here also needs a matching case in
     * getValueAt.
     */
    private static final String[] columnKeys =
        new String[] {
            fromKeyChars(toKeyChars(""))
        };
    private final EventContext context;
    /**
     * Raw list that must hold only AccountTemplate instances; the casts in getTemplates and
     * getTemplate depend on it.
     */
    private final List templates;

    public AccountTemplateTableModel(EventContext context)
    {
        // The context must not be null, because getColumnName resolves header text through it.
        Assert.notNull(context);
        this.context = context;
        templates = new ArrayList();
    }

    public AccountTemplate[] getTemplates()
    {
        // Returns a new array sized to the list, so changing the array does not change the model.
        // An empty model gives an empty array.
        return (AccountTemplate[])templates.toArray(new AccountTemplate[templates.size()]);
    }

    public void setTemplates(AccountTemplate templates[])
    {
        // The list is cleared first, so no rows from an earlier call survive. The new rows keep
        // the array's order, and duplicates are kept.
        this.templates.clear();
        this.templates.addAll(Arrays.asList(templates));
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int index)
    {
        // An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return (AccountTemplate)templates.get(index);
    }

    public void addTemplate(AccountTemplate template)
    {
        // Appends as the last row, whose index is the old size. Duplicates are not rejected;
        // callers can check containsTemplate first.
        templates.add(template);
        fireTableDataChanged();
    }

    public void setTemplate(int index, AccountTemplate template)
    {
        templates.set(index, template);
        // A full data-changed event rather than a row event, so a JTable showing this model drops
        // its selection.
        fireTableDataChanged();
    }

    public void removeTemplate(int index)
    {
        templates.remove(index);
        fireTableDataChanged();
    }

    public boolean containsTemplate(AccountTemplate template)
    {
        // Matches by AccountTemplate.equals, through List.contains.
        return templates.contains(template);
    }

    public int getColumnCount()
    {
        return columnKeys.length;
    }

    public int getRowCount()
    {
        return templates.size();
    }

    public Object getValueAt(int row, int column)
    {
        AccountTemplate template = getTemplate(row);
        // Only column 0 exists. A bad row index fails inside getTemplate before the column is
        // checked.
        switch(column)
        {
        case 0:
            return template.getName();
        }
        // Any column other than 0 ends up here.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column)
    {
        // A new StringResource is built on every call, so the header follows the context's current
        // resources.
        return (new StringResource(context, columnKeys[column])).toString();
    }

    /**
     * Only a one-character input has its character XORed with 0x1F; any other length is returned
     * unchanged as a char array.
     */
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\037';
        return chars;
    }

    /**
     * XORs each character in place with a constant chosen by index mod 5; for example, index 7
     * gives 7 % 5 = 2 and uses 0x5D. Index 4, 9 and so on fall to the default. The result is
     * interned, so equal keys share one String instance.
     */
    private static String fromKeyChars(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int c = chars[i];
            switch(i % 5)
            {
            case 0:
                c ^= 0x23;
                break;

            case 1:
                c ^= 0x2b;
                break;

            case 2:
                c ^= 0x5d;
                break;

            case 3:
                c ^= 0x69;
                break;

            default:
                c ^= 0x1f;
                break;
            }
            chars[i] = (char)c;
        }

        return (new String(chars)).intern();
    }

}
