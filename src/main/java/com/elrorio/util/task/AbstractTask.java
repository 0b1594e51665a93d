package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the tasks run by a {@link TaskExecutor} (or directly, as a Runnable). A run goes
 * through {@link #onStart()}, {@link #execute()} (skipped if the task was canceled before),
 * {@link #onError(Throwable)} if either failed, and {@link #onDone()}; the task's listener
 * hears of the start, the failure and the end.
 */
public abstract class AbstractTask implements Task {

    /**
     * Listener of a task's progress; it is called in the thread that runs the task.
     */
    public interface Listener {

        void taskStarted(AbstractTask task);

        void taskError(AbstractTask task, Throwable error);

        void taskDone(AbstractTask task);
    }

    private static final Logger logger = Logger.getLogger(AbstractTask.class.getName());

    protected final BooleanLock canceled = new BooleanLock(false);
    private final BooleanLock started = new BooleanLock(false);
    private volatile Listener listener;
    private volatile Thread thread;

    public String getName() {
        // Drops the package: a.b.CopyTask gives CopyTask; a name without a dot is kept whole.
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void run() {
        // The thread is recorded before started is set, so an abort made after waitUntilStarted
        // returns finds the thread to interrupt.
        thread = Thread.currentThread();
        started.setValue(true);
        // Read once, so a single run reports to a single listener even if setListener is called
        // during it.
        Listener listener = this.listener;
        try {
            if (listener != null) {
                listener.taskStarted(this);
            }
            onStart();
            // A cancel made before or during onStart skips execute; onDone and taskDone still
            // follow.
            if (!isCanceled()) {
                execute();
            }
        } catch (Throwable t) {
            // What onStart or execute throws, Errors included, is not rethrown; run returns
            // normally unless onError, a listener or onDone throws.
            onError(t);
            if (listener != null) {
                listener.taskError(this, t);
            }
        } finally {
            try {
                // The inner finally clears the thread and sends taskDone even when onDone throws.
                onDone();
            } finally {
                // Cleared before taskDone, so a later abort no longer interrupts a thread that has
                // moved on.
                thread = null;
                if (listener != null) {
                    listener.taskDone(this);
                }
            }
        }
    }

    /**
     * Asks the task to stop; a task checks {@link #canceled} while it works.
     */
    public void cancel() {
        // Only sets the flag; execute keeps going until it checks the flag.
        canceled.setValue(true);
    }

    /**
     * Cancels the task and interrupts the thread running it.
     */
    public void abort() {
        cancel();
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    /**
     * Blocks until the task has begun to run.
     */
    public void waitUntilStarted() {
        started.waitUntilTrue(0);
    }

    /**
     * The work itself.
     */
    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    /**
     * Called with what execute or onStart threw. Logs it, unless overridden.
     */
    protected void onError(Throwable error) {
        logger.log(Level.WARNING, getName(), error);
    }

    protected void onDone() {
    }
}
