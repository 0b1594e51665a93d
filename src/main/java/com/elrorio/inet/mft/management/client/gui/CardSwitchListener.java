/*
 * Item listener that switches a CardLayout panel to the card whose name equals the toString of the
 * changed item, so card names must match the item strings.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener
{
    // member variables --------------------------------------------------------

    private final JPanel cardPanel;
    private final ProviderSelectionPanel owner;

    // constructors ------------------------------------------------------------

    CardSwitchListener(ProviderSelectionPanel owner, JPanel cardPanel)
    {
        this.owner = owner;
        this.cardPanel = cardPanel;
    }

    // operations --------------------------------------------------------------

    public void itemStateChanged(ItemEvent e)
    {
        // The panel must use CardLayout or this cast fails. The state change isn't checked, so a
        // deselection also calls show, and with a deselect-then-select order the newly selected
        // item wins.
        CardLayout cl = (CardLayout)cardPanel.getLayout();
        cl.show(cardPanel, e.getItem().toString());
    }
}
