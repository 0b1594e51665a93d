/*
 * Checked exception that carries the component whose input failed a check, so a handler can show
 * an error dialog and send focus back to that component.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.JComponent;

public class VerificationException extends Exception {
    private final JComponent component;
    public static boolean verbose;

    /**
     * A null component is rejected because showError and setFocusToComponent call methods on it.
     */
    public VerificationException(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public VerificationException(JComponent component, String message) {
        super(message);
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    public void showError(String message) {
        MessageDialog.showError(message, this.getMessage());
        this.component.requestFocus();
    }

    public void setFocusToComponent() {
        this.component.requestFocus();
    }
}
