package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the Previous button of a {@link AbstractWizard}.
 */
class AbstractWizardClosure3 extends AbstractAction {

    private final AbstractWizard dialog;


    AbstractWizardClosure3(AbstractWizard dialog, String name) {
        // The name becomes the button text when this action is set on a button.
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.previousItem();
    }
}
