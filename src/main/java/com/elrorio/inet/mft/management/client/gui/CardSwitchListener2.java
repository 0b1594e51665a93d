/*
 * Item listener that commits the item from the event, which must be a PropertyEditPanel, then
 * shows the card named by that item's toString in a CardLayout panel. If the item is another type
 * or the panel uses another layout, a cast throws ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener2 implements ItemListener {

    // ------------------------------------------------------------ Variables --
    private final JPanel panel;
    private final TypeSelectDialog viewModel;

    // ----------------------------------------------------------------- Setup --

    CardSwitchListener2(TypeSelectDialog viewModel, JPanel panel) {
        this.viewModel = viewModel;
        this.panel = panel;
    }

    // -------------------------------------------------------------- Methods --
    public void itemStateChanged(ItemEvent e) {
        // The listener runs for deselection as well as selection events, so the item losing
        // selection is committed too.
        CardLayout cards = (CardLayout)this.panel.getLayout();
        PropertyEditPanel item = (PropertyEditPanel)e.getItem();

        // commit the selected editor before its card is shown
        item.commit();

        // CardLayout.show ignores names it has no card for, so each card must be added under its
        // item's toString value.
        cards.show(panel, e.getItem().toString());
    }
}
