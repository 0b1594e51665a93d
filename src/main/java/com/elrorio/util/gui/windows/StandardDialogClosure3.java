package com.elrorio.util.gui.windows;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window of a {@link StandardDialog} acts like its Cancel button.
 */
class StandardDialogClosure3 extends WindowAdapter {

    private final StandardDialog dialog;


    StandardDialogClosure3(StandardDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closing the window goes through the same cancel handling as the Cancel button.
     */
    public void windowClosing(WindowEvent e) {
        dialog.onCancelAction();
    }
}
