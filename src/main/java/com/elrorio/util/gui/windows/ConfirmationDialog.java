package com.elrorio.util.gui.windows;

import javax.swing.JOptionPane;

public class ConfirmationDialog {
    public static void confirmOkCancelQuestion(String caption, String message) throws CanceledException {
        confirm(caption, 3, message, 2, 0);
    }

    public static void confirmYesNoQuestion(String caption, String message) throws CanceledException {
        confirm(caption, 3, message, 0, 0);
    }

    public static void confirmOkCancelWarning(String caption, String message) throws CanceledException {
        confirm(caption, 2, message, 2, 0);
    }

    public static void confirmYesNoWarning(String caption, String message) throws CanceledException {
        confirm(caption, 2, message, 0, 0);
    }

    public static void confirmOkCancelError(String caption, String message) throws CanceledException {
        confirm(caption, 0, message, 2, 0);
    }

    public static void confirmYesNoError(String caption, String message) throws CanceledException {
        confirm(caption, 0, message, 0, 0);
    }

    public static void confirm(String caption, int icon, String message, int type, int returnValue) throws CanceledException {
        int result = JOptionPane.showConfirmDialog(null, message, caption, type, icon);
        if(result != returnValue) {
            throw new CanceledException();
        }
    }

    private ConfirmationDialog() {
    }
}
