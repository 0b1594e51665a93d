/*
 * Passes the radio button that fired each action, cast from the event source, to
 * FileSourcePanel.updateEnabledStateOf for the owning panel; an event from any other kind of
 * source fails the cast.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener implements ActionListener {
    private final FileSourcePanel owner;

    RadioButtonListener(FileSourcePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        FileSourcePanel.updateEnabledStateOf(owner, (JRadioButton) e.getSource());
    }
}
