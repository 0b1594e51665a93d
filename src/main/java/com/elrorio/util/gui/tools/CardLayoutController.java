/*
 * Switches the visible card of a CardLayout panel to follow item selection. Each item event shows
 * the card whose name equals the item's string form.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class CardLayoutController implements ItemListener {

    private final CardLayout layout;
    private final JPanel container;


    public CardLayoutController(CardLayout layout, JPanel container) {
        Assert.notNull(layout);
        this.layout = layout;
        Assert.notNull(container);
        this.container = container;
    }

    public CardLayoutController(JPanel container) {
        // Throws ClassCastException if the panel's layout is not a CardLayout.
        this((CardLayout) container.getLayout(), container);
    }

    public CardLayoutController() {
        // Creates its own panel, so cards must be added to getContainer() under names matching the
        // items' toString().
        this(new JPanel(new CardLayout()));
    }

    public JPanel getContainer() {
        return container;
    }

    public void itemStateChanged(ItemEvent e) {
        // Both SELECTED and DESELECTED events reach here, so the last event of a change decides
        // the card. A name with no card leaves the display unchanged.
        layout.show(container, e.getItem().toString());
    }
}
