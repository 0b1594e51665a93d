package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the finish (OK) button of a {@link AbstractWizard}.
 */
class AbstractWizardClosure extends AbstractAction {

    private final AbstractWizard dialog;


    AbstractWizardClosure(AbstractWizard dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOKAction();
    }
}
