/*
 * Runnable that ConsoleClientApplication hands to a JVM shutdown hook thread; when run, it fires
 * ApplicationDisposedEvent on that application's event context.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDisposedEvent;

class ShutdownHook implements Runnable {

    private final ConsoleClientApplication application;

    ShutdownHook(ConsoleClientApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDisposedEvent(application).fire();
    }
}
