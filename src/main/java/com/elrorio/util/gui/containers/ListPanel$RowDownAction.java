package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListPanel$RowDownAction
extends ContextAction
implements ListSelectionListener {
    private static final String ID = decode(prepareChars(""));
    private static final String MNEMONIC = decode(prepareChars(""));
    private final JList list;
    private final RowList rows;
    private final ListPanel listPanel;

    public ListPanel$RowDownAction(ListPanel listPanel, EventContext eventContext, JList list) {
        this(listPanel, eventContext, list, false);
    }

    public ListPanel$RowDownAction(ListPanel listPanel, EventContext eventContext, JList list, boolean synchAvailability) {
        super(eventContext, ID, MNEMONIC);
        this.listPanel = listPanel;
        Assert.notNull(list);
        this.list = list;
        this.rows = (RowList)this.list.getModel();
        if (synchAvailability) {
            this.list.getSelectionModel().addListSelectionListener(this);
            this.selectionChanged();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int index = this.list.getSelectedIndex();
        index = this.rows.moveDown(index);
        this.list.getSelectionModel().setSelectionInterval(index, index);
    }

    public void valueChanged(ListSelectionEvent e) {
        this.selectionChanged();
    }

    private void selectionChanged() {
        int index = this.list.getSelectedIndex();
        this.setEnabled(index != -1 && index < this.list.getModel().getSize() - 1);
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 'X');
        return chars;
    }

    private static String decode(char[] chars) {
        int n = chars.length;
        char[] buffer = chars;
        for (int i=0;i<n;i++) {
            char[] target = buffer;
            int index = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 88;
                    break;
            }
            target[index] = (char)(target[index] ^ key);
        }
        return new String(buffer).intern();
    }

}
