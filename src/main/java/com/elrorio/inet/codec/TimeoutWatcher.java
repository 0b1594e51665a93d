/*
 * Watches a step from its own thread while it is sending, counting one-second ticks; once the
 * count reaches the step's timeout, it locks the owner, aborts the step and fires a timeout on the
 * owner's chain.
 */
package com.elrorio.inet.codec;

class TimeoutWatcher extends Thread
{
    private ExpectStep connection = null;
    private final ExpectStep owner;

    public TimeoutWatcher(ExpectStep owner, ExpectStep connection)
    {
        super();
        this.owner = owner;
        this.connection = connection;
    }

    public void run()
    {
        final boolean debug = StreamWriter.debug;
        long delta = 0;
        while (connection.isSending())
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e) {}
            // Each pass adds 1000 even if the sleep was interrupted; with a timeout of 2500 it
            // acts on the third tick, at 3000.
            delta += 1000;
            if (delta < connection.getTimeout())
            {
                continue;
            }
            ExpectStep.setLocked(owner, true);
            connection.abort();
            ExpectStep.chainOf(owner).fireTimeout(connection);
            if (debug) break;
        }
    }
}
