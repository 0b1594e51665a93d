package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.util.Assert;

import java.util.TimerTask;

/**
 * Tells the handlers bound to the server (login blockers, limits...) the current time, so that they can expire what
 * they hold.
 */
class ApplicationMonitorTask extends TimerTask {

    private final ServerApplication application;

    ApplicationMonitorTask(ServerApplication application) {
        Assert.notNull(application);
        this.application = application;
    }

    /**
     * Runs on the timer thread, so handlers of the time event are called from that thread.
     */
    public void run() {
        new CurrentTimeEvent(application).fire();
    }
}
