package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the Cancel button of a {@link StandardDialog}.
 */
class StandardDialogClosure2 extends AbstractAction {

    private final StandardDialog dialog;


    StandardDialogClosure2(StandardDialog dialog, String name) {
        // The name becomes the Cancel button's text when this action is set on it.
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onCancelAction();
    }
}
