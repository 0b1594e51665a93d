package com.elrorio.util.resources;

import java.util.TimerTask;

/**
 * The timer task of a {@link QuotedResourcePool}: purges its expired and closed resources.
 */
class QuotedResourcePoolClosure extends TimerTask {

    private final QuotedResourcePool pool;

    QuotedResourcePoolClosure(QuotedResourcePool pool) {
        // This is the pool whose resources the task purges.
        this.pool = pool;
    }

    public void run() {
        // Runs on the timer's background thread, not on the thread that scheduled the task.
        QuotedResourcePool.access$000(pool);
    }
}
