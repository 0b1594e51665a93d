package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action of the OK button of a {@link StandardDialog}.
 */
class StandardDialogClosure extends AbstractAction {

    private final StandardDialog dialog;


    StandardDialogClosure(StandardDialog dialog, String name) {
        // The name becomes the OK button's text when this action is set on it.
        super(name);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOKAction();
    }
}
