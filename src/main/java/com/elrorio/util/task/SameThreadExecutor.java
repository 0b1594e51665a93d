package com.elrorio.util.task;

import com.elrorio.util.Assert;

/**
 * Runs each task at once, in the thread that adds it.
 */
public class SameThreadExecutor implements TaskExecutor {

    public void addTask(AbstractTask task) {
        Assert.notNull(task);
        // The caller blocks until the task has run to the end; stop has nothing left to cancel.
        task.run();
    }

    public void start() {
    }

    public void stop() {
    }
}
