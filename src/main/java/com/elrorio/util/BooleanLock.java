package com.elrorio.util;

/**
 * A boolean value that threads can wait on.
 */
public final class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    public synchronized void setValue(boolean value) {
        // Waiters are woken only when the value actually flips; setting the same value notifies
        // nobody.
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    /**
     * Sets the value and answers the value it had before.
     */
    public synchronized boolean testAndSet(boolean value) {
        boolean old = this.value;
        // The lock is already held, so the nested synchronized call re-enters it.
        setValue(value);
        return old;
    }

    /**
     * Waits at most <code>timeout</code> milliseconds (0: no limit) for the value to become true;
     * answers whether it is true.
     */
    public synchronized boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    /**
     * Not synchronized itself. Callers must hold the monitor, or wait throws
     * IllegalMonitorStateException.
     */
    private boolean waitUntil(boolean state, long timeout) {
        // The deadline is fixed once, so spurious or unrelated wakeups do not extend the total
        // wait. A timeout of 0 waits without a limit.
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != state) {
                if (timeout == 0) {
                    wait();
                } else {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The answer is then the current value, which may still
            // be the wrong state.
            Thread.currentThread().interrupt();
        }
        return value == state;
    }
}
