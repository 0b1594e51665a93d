package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

import java.util.TimerTask;

/**
 * Runs the garbage collector of the server's virtual machine.
 */
class GarbageCollectionTask extends TimerTask {

    private final ServerApplication application;

    GarbageCollectionTask(ServerApplication application) {
        Assert.notNull(application);
        this.application = application;
    }

    /**
     * Only a request; the virtual machine may defer or skip the collection.
     */
    public void run() {
        System.gc();
    }
}
