/*
 * Shuts down a ServerApplication in a fixed order. It fires the application's stopped event, then
 * its disposed event, and finally stops the application's file manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.ApplicationStoppedEvent;

class ShutdownTask implements Runnable {

    private final ServerApplication application;

    ShutdownTask(ServerApplication application) {
        this.application = application;
    }

    public void run() {
        ApplicationStoppedEvent stoppedEvent = new ApplicationStoppedEvent(application);
        stoppedEvent.fire();

        ApplicationDisposedEvent disposedEvent = new ApplicationDisposedEvent(application);
        disposedEvent.fire();

        ServerApplication.stopFileManagerOf(application);
    }
}
