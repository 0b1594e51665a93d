/*
 * Panel with one 30-column text field, filled with the given starting value. AddRowAction shows it
 * in a dialog and reads getValue after each confirm.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JTextField;

/**
 * Edits one entry of a string list.
 */
final class InputPanel extends ContextPanel {

    private final JTextField valueField = new JTextField(30);

    public InputPanel(EventContext context, String value) {
        super(context);
        valueField.setText(value);
        setLayout(new BorderLayout());
        // In the NORTH slot the field keeps its preferred height and only stretches in width.
        add(valueField, BorderLayout.NORTH);
        setBorder(UITools.createRecommendedBorder());
    }

    public String getValue() {
        return valueField.getText();
    }
}
