/*
 * Runs submitted ManagerTask objects one after another on a single-threaded executor that is
 * started in the constructor. The synchronizer listens to each task, and when a task finishes or
 * fails it asks DomainProvider for the current domains. It then fires a
 * FailoverSynchronizationEvent carrying the success flag and any error text for those domains.
 * Calling destroy stops the executor; nothing else stops it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainProvider;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs submitted tasks on a single thread.
 * <p>
 * Fires {@link FailoverSynchronizationEvent} for every domain on completion or failure.
 * <p>
 * @see com.elrorio.inet.mft.management.ManagerTask
 *
 */
class FailoverSynchronizer implements FailoverListener, AbstractTask.Listener {

    private final EventContext eventContext;
    private final SingleThreadedExecutor executor;
    private final Logger logger;

    private final static String[] strings =
    {
        decode(prepare("")),
        decode(prepare(""))
    };


    public FailoverSynchronizer(EventContext eventContext) {

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // The executor is started right away, so submitTask works directly after construction.
        this.executor = new SingleThreadedExecutor(true);
        this.logger = Logger.getLogger(strings[0]);
        executor.start();
    }

    public void destroy() {
        executor.stop();
    }

    public void submitTask(ManagerTask task) {
        // The listener is set before the task is queued, so callbacks from a task that starts at
        // once still reach this object.
        task.setListener(this);
        executor.addTask(task);
    }

    /**
     * Starting a task triggers nothing; only completion or failure fire events.
     */
    public void taskStarted(AbstractTask task) {
    }

    public void taskError(AbstractTask task, Throwable error) {
        logger.log(Level.WARNING, strings[1], error);
        // The error text is error.toString(), which is the class name plus any message; a null
        // error would throw here.
        fireSynchronizationEvents(false, error.toString());
    }

    public void taskDone(AbstractTask task) {
        // A successful run reports true with no error text.
        fireSynchronizationEvents(true, null);
    }

    private void fireSynchronizationEvents(boolean result, String error) {
        int flag = ServerFlags.flag;
        {
            // The domains are looked up when the events are fired, not when the task is submitted,
            // so the list reflects the current state.
            Domain[] domains = new DomainProvider(eventContext).execute().getDomains();
            int i = 0;
            do {
                // An empty domain array fires no events.
                if (i >= domains.length) break;
                FailoverSynchronizationEvent failoverSynchronizationEvent =
                    new FailoverSynchronizationEvent(domains[i], result, error);
                failoverSynchronizationEvent.fire();
                i++;
            } while (flag == 0);
        }
    }

    private static char[] prepare(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 25;
        return chars;
    }

    // XOR-decodes the given characters in place with a five-value key
    private static String decode(char[] value)
    {
        {
            char chars[] = value;
            int length = chars.length;
            int i = 0;
            do
            {
                if (i >= length)
                    break;
                char c;
                c = chars[i];
                // The default branch comes first in the source, but matching is the same:
                // positions 0 to 3 use 33, 23, 123 and 89, and position 4 uses 25.
                switch (i % 5)
                {
                default:
                    c ^= 25;
                    break;

                case 0:
                    c ^= 33;
                    break;

                case 1:
                    c ^= 23;
                    break;

                case 2:
                    c ^= 123;
                    break;

                case 3:
                    c ^= 89;
                    break;
                }
                chars[i] = c;
                i++;
            } while (true);
        }
        return (new String(value)).intern();
    }
}
