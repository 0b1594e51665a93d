/*
 * Runnable that fires an ApplicationDisposedEvent for the given GuiClientApplication each time it
 * runs, so disposal can be handed to anything that executes Runnables later.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDisposedEvent;

class ApplicationDisposer implements Runnable {
    private final GuiClientApplication application;

    ApplicationDisposer(GuiClientApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDisposedEvent(application).fire();
    }
}
