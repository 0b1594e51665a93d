/*
 * Checked exception with no message, thrown by ConfirmationDialog when the user does not pick the
 * expected answer.
 */
package com.elrorio.util.gui.windows;

public class CanceledException extends Exception {
    public CanceledException() {
    }
}
