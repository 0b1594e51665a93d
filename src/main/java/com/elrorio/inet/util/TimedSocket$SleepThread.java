package com.elrorio.inet.util;

/**
 * SleepThread measures the timeout of a {@link TimedSocket$SocketThread}: it sets
 * its stop flag once the timeout has passed, unless the socket thread set it first.
 * A timeout of zero or less sets no limit.
 */
class TimedSocket$SleepThread extends Thread {

    private volatile boolean stop;
    private final int timeout;

    /**
     * @param stop initial value of the stop flag
     * @param timeout the number of milliseconds to sleep
     */
    public TimedSocket$SleepThread(boolean stop, int timeout) {
        super();
        this.stop = stop;
        this.timeout = timeout;
        setDaemon(true);
    }

    public void run() {
        if (timeout <= 0) return;
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ignored) {
        }
        stop = true;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

}
