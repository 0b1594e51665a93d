package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the Next button of a {@link AbstractWizard}.
 */
class AbstractWizardClosure2 extends AbstractAction {

    private final AbstractWizard dialog;


    AbstractWizardClosure2(AbstractWizard dialog, String name) {
        // The name becomes the button text when this action is set on a button.
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.nextItem();
    }
}
