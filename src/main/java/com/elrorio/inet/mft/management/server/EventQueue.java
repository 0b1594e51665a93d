package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;

/**
 * Runs management tasks one after the other in the calling thread, and reports the failure of a task to the caller.
 */
class EventQueue implements FailoverListener {

    private boolean destroyed;

    /**
     * Runs the task at once in the calling thread; synchronized, so two tasks never run at the
     * same time.
     */
    public synchronized void enqueue(ManagerTask task) throws ServerException {
        Assert.notNull(task);
        // After destroy every task is refused without being run.
        if (destroyed) {
            throw new ServerException(task.getName());
        }
        task.run();
        if (!task.isSuccess()) {
            throw new ServerException(task.getName(), task.getError());
        }
    }

    public void submitTask(ManagerTask task) throws ServerException {
        enqueue(task);
    }

    public synchronized void destroy() {
        destroyed = true;
    }
}
