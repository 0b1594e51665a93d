package com.elrorio.util;

/**
 * A thread of a {@link ThreadPool}: it waits in the pool's queue of idle workers until an
 * action is handed to it, runs it, and puts itself back into the queue.
 */
final class PoolWorker {

    private final ObjectFIFO idleWorkers;
    private final ObjectFIFO handoff;
    private final Thread thread;
    private volatile boolean stopped;

    PoolWorker(ObjectFIFO idleWorkers) {
        this.idleWorkers = idleWorkers;
        this.handoff = new ObjectFIFO(1);
        try {
            idleWorkers.add(this);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = new Thread(new Runnable() {
            public void run() {
                work();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Hands an action to this worker, which must be idle (just taken from the idle queue).
     */
    void process(Runnable action) throws InterruptedException {
        Assert.notNull(action);
        handoff.add(action);
    }

    void stop() {
        stopped = true;
        thread.interrupt();
    }

    boolean isAlive() {
        return thread.isAlive();
    }

    private void work() {
        try {
            while (!stopped) {
                Runnable action = (Runnable) handoff.remove();
                try {
                    action.run();
                } catch (Throwable t) {
                    Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
                    handler.uncaughtException(thread, t);
                } finally {
                    Thread.interrupted();
                }
                if (!stopped) {
                    idleWorkers.add(this);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
