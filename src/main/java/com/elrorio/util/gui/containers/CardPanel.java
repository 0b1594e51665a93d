/*
 * A panel with a CardLayout that shows one child at a time, each card keyed by that child's
 * toString value. As an ItemListener it switches to the card whose name equals the selected item's
 * string, so item strings must match the panels' toString results.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class CardPanel extends JPanel implements ItemListener {
    public CardPanel() {
        super(new CardLayout());
    }

    public CardPanel(JPanel[] panels) {
        this();
        add(panels);
    }

    /**
     * The state change is not checked, so a deselect event also shows the card named by its item.
     */
    public void itemStateChanged(ItemEvent e) {
        show(e.getItem().toString());
    }

    public void add(JPanel panel) {
        add(panel, panel.toString());
    }

    /**
     * Adds the panels in array order. When ContextPanel.singleIteration is true, only the first
     * panel is added.
     */
    public void add(JPanel panels[]) {
        boolean singleIteration = ContextPanel.singleIteration;
        for (int i = 0; i < panels.length; i++) {
            add(panels[i]);
            if (singleIteration)
                break;
        }
    }

    /**
     * A name with no matching card leaves the current card showing, because CardLayout.show does
     * nothing for unknown names.
     */
    public void show(String name) {
        ((CardLayout) getLayout()).show(this, name);
    }
}
