package com.elrorio.util.task;

import com.elrorio.util.Assert;

import java.util.LinkedList;

/**
 * Runs tasks one after the other, in the order added, in one thread of its own. Tasks
 * added before {@link #start()} wait for it; {@link #stop()} drops the waiting tasks,
 * cancels the running one and ends the thread.
 */
public class SingleThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final LinkedList queue = new LinkedList();
    private Thread worker;
    private AbstractTask current;

    /**
     * @param daemon whether the thread is a daemon thread
     */
    public SingleThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(AbstractTask task) {
        Assert.notNull(task);
        queue.addLast(task);
        // Wakes the worker when it is waiting on an empty queue.
        notifyAll();
    }

    /**
     * The number of tasks waiting to run (the running one not counted).
     */
    public synchronized int getTasksCount() {
        return queue.size();
    }

    public synchronized void start() {
        // A second start does nothing while a worker is set; after stop, start creates a new
        // thread.
        if (worker != null) {
            return;
        }
        final Thread thread = new Thread(getClass().getName()) {
            public void run() {
                work(this);
            }
        };
        thread.setDaemon(daemon);
        // Set before the thread starts, so its first check worker == thread passes.
        worker = thread;
        thread.start();
    }

    public synchronized void stop() {
        queue.clear();
        if (current != null) {
            current.cancel();
        }
        // Clearing worker tells the old thread to leave its loop once the running task returns.
        worker = null;
        notifyAll();
    }

    private void work(Thread thread) {
        while (true) {
            AbstractTask task;
            synchronized (this) {
                // Compared with the thread itself, so an old thread still ends after stop even if
                // start has already made a new worker.
                while (worker == thread && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // Cleared only if still this thread, so interrupting an old thread never
                        // drops a newer worker.
                        if (worker == thread) {
                            worker = null;
                        }
                        return;
                    }
                }
                // Stopped: queued tasks stay in the queue for the next start.
                if (worker != thread) {
                    return;
                }
                task = (AbstractTask) queue.removeFirst();
                // Set under the lock, so stop can cancel the running task.
                current = task;
            }
            try {
                task.run();
            } finally {
                synchronized (this) {
                    current = null;
                    // Clears an interrupt left by the task, e.g. from abort; otherwise the next
                    // wait would throw at once and end the worker.
                    Thread.interrupted();
                }
            }
        }
    }
}
