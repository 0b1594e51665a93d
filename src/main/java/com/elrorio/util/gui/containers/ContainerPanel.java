/*
 * A CardLayout panel holding a replaceable set of panels, each keyed by its toString value.
 * setPanels removes the previous set before adding a copy of the new array. showPanel switches the
 * visible card by panel or by name.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {
    /**
     * Copy of the array last given to setPanels; null only until the constructor sets it.
     */
    private JPanel[] panels;
    private final CardLayout layout = new CardLayout();

    public ContainerPanel() throws CloneNotSupportedException {
        this(new JPanel[0]);
    }

    public ContainerPanel(JPanel[] panels) throws CloneNotSupportedException {
        setLayout(layout);

        setPanels(panels);
    }

    public JPanel[] getPanels() {
        return panels;
    }

    /**
     * A null array throws NullPointerException at clone. The old panels are removed first, and the
     * copy keeps later changes to the caller's array from affecting clear.
     */
    public void setPanels(JPanel[] panels) throws CloneNotSupportedException {
        boolean singleIteration = ContextPanel.singleIteration;
        clear();

        this.panels = panels.clone();

        // Iterates the caller's array; with singleIteration set, only the first panel is added.
        for (int i=0; i<panels.length; i++) {
            JPanel panel = panels[i];
            add(panel, panel.toString());
            if (singleIteration)
                break;
        }
    }

    public void showPanel(JPanel panel) {
        showPanel(panel.toString());
    }

    public void showPanel(String name) {
        layout.show(this, name);
    }

    private void clear() {
        boolean singleIteration = ContextPanel.singleIteration;
        if (panels == null)
            return;

        for (int i=0; i<panels.length; i++) {
            remove(panels[i]);
            if (singleIteration)
                break;
        }
    }
}
