package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;

import java.util.TimerTask;

/**
 * Cancels an action of a trigger that runs longer than the trigger allows.
 */
public class TriggerTimeoutTask extends TimerTask {

    private final AbstractAction action;

    public TriggerTimeoutTask(AbstractAction action) {
        Assert.notNull(action);
        this.action = action;
    }

    /**
     * Runs on the Timer's background thread, so cancel is called from that thread.
     */
    public void run() {
        action.cancel();
    }
}
