/*
 * Keeps two AccountSelectionPanel actions in step with its left list on every selection change.
 * The add action is enabled only while an item there is selected, and add-all only while the list
 * holds any entries.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonsListener
    implements ListSelectionListener
{

    SelectionButtonsListener(AccountSelectionPanel panel)
    {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        boolean selected = AccountSelectionPanel.getLeftList(panel).getSelectedIndex() >= 0;
        AccountSelectionPanel.getAddAction(panel).setEnabled(selected);
        AccountSelectionPanel.getAddAllAction(panel).setEnabled(AccountSelectionPanel.getLeftList(panel).getModel().getSize() > 0);
    }

    private final AccountSelectionPanel panel;
}
