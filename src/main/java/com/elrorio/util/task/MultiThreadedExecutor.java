/*
 * Runs every added task at once on a new thread named after it, and keeps the unfinished tasks in
 * a shared set that stop() cancels and getTasksCount() counts; start() has nothing to do.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Runs each task at once in a thread of its own.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final Set running = new HashSet();

    /**
     * @param daemon whether the tasks' threads are daemon threads
     */
    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public void addTask(final AbstractTask task) {
        Assert.notNull(task);
        // The task joins the set before its thread starts, so a stop() right after addTask already
        // finds it.
        synchronized (running) {
            running.add(task);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    // In a finally block, so a task that throws still leaves the set and the
                    // count.
                    synchronized (running) {
                        running.remove(task);
                    }
                }
            }
        }, task.getName());
        thread.setDaemon(daemon);
        thread.start();
    }

    public void start() {
    }

    public void stop() {
        ArrayList tasks;
        synchronized (running) {
            // Copied under the lock and canceled outside it; cancel only sets the flag and
            // interrupts no thread.
            tasks = new ArrayList(running);
        }
        for (Iterator i = tasks.iterator(); i.hasNext();) {
            ((AbstractTask) i.next()).cancel();
        }
    }

    /**
     * The number of tasks running.
     */
    public int getTasksCount() {
        synchronized (running) {
            return running.size();
        }
    }
}
