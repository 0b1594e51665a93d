/*
 * Static helpers that show a modal JOptionPane confirmation. They return normally only when the
 * user picks the affirmative option and otherwise throw CanceledException. Each of the six
 * shortcuts pairs a question, warning or error icon with OK/Cancel or Yes/No buttons and passes
 * the matching affirmative value to confirm.
 */
package com.elrorio.util.gui.windows;

import javax.swing.JOptionPane;

public class ConfirmationDialog {
    public static void confirmOkCancelQuestion(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.QUESTION_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoQuestion(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.QUESTION_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    public static void confirmOkCancelWarning(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.WARNING_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoWarning(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.WARNING_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    public static void confirmOkCancelError(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.ERROR_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoError(String caption, String message) throws CanceledException {
        confirm(caption, JOptionPane.ERROR_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    /**
     * With a null parent, JOptionPane uses its default frame. Closing the dialog returns
     * CLOSED_OPTION, which never equals OK_OPTION or YES_OPTION, so closing counts as a cancel.
     */
    public static void confirm(String caption, int icon, String message, int type, int returnValue) throws CanceledException {
        int result = JOptionPane.showConfirmDialog(null, message, caption, type, icon);
        if(result != returnValue) {
            throw new CanceledException();
        }
    }

    /**
     * Private constructor: only static methods are offered.
     */
    private ConfirmationDialog() {
    }
}
