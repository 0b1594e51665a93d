package com.elrorio.util.gui.containers;

/**
 * Shows a status text in the label of a status line (run in the event dispatch thread).
 */
class StatusLinePanelClosure implements Runnable {

    private final StatusLinePanel panel;
    private final String status;


    StatusLinePanelClosure(StatusLinePanel panel, String status) {
        this.panel = panel;
        this.status = status;
    }

    /**
     * Must run on the event dispatch thread, since it changes a Swing label.
     */
    public void run() {
        StatusLinePanel._access$000(panel).setText(status);
    }
}
