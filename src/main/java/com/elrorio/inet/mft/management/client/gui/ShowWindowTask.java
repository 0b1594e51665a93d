/*
 * Runnable that makes the given MainFrame visible when run, so the showing can be scheduled.
 */
package com.elrorio.inet.mft.management.client.gui;

class ShowWindowTask
implements Runnable {

    private final MainFrame window;

    ShowWindowTask(final MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        this.window.setVisible(true);
    }
}
