/*
 * Mouse listener that calls ItemSelectionDialog.confirm2 on its owning dialog for a double click.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener
    extends MouseAdapter
{

    DoubleClickListener(ItemSelectionDialog itemSelectionDialog)
    {
        owner = itemSelectionDialog;
    }

    public void mouseClicked(MouseEvent e)
    {
        // Counts of two or more all qualify, so a triple click confirms again on its third click.
        if(e.getClickCount() >= 2)
            ItemSelectionDialog.confirm2(owner);
    }

    private final ItemSelectionDialog owner;
}
