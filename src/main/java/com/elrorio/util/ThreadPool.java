package com.elrorio.util;

/**
 * Provides ability to execute tasks in a thread pool.
 * The number of maintained threads is defined in the
 * constructor and can not be changed afterwards.  
 */
public final class ThreadPool {

    private static final int STOP_WAIT_TIME = 250;
    private final ObjectFIFO idleWorkers;
    private final PoolWorker[] workers;
    private static final String assertMessage = decodeString(decodeChars(""));

    /**
     * Creates a new <tt>ThreadPool</tt> instance with the specified
     * <tt>size</tt>.
     * 
     * @param size  number of threads in the pool.
     */
    public ThreadPool(int size) {
        Assert.greater(size, 0L, assertMessage);
        this.idleWorkers = new ObjectFIFO(size);
        this.workers = new PoolWorker[size];

        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(idleWorkers);
        }
    }

    /**
     * Returns capacity of this pool.
     * 
     * @return  the number of threads in this thread pool.
     */
    public int getCapacity() {
        return workers.length;
    }

    /**
     * Returns <tt>true</tt> when all threads in this pool are busy.
     * 
     * @return  <tt>true</tt> if there are no free threads in this
     *      thread pool, <tt>false</tt> otherwise.
     */
    public boolean isBusy() {
        return idleWorkers.isEmpty();
    }

    /**   
     * Executes the given <tt>action</tt> in the first available thread
     * @param action  runnable to be executed in a separate thread.
     * 
     * @throws InterruptedException  if the current thread
     *      has been interrupted
     */
    public void execute(Runnable action) throws InterruptedException {
        ((PoolWorker) idleWorkers.remove()).process(action);
    }

    /**
     * Stops all the idle threads, leaving the threads that are
     * still executing some tasks in progress.
     */
    public void stopIdleWorkers() {
        try {
            Object[] ws = idleWorkers.removeAll();
            for (int i = 0; i < ws.length; i++) {
                ((PoolWorker) ws[i]).stop();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the idle threads, waits briefly and then stops
     * every thread that is still alive.
     */
    public void stopAllWorkers() {
        stopIdleWorkers(); // stop idle threads

        // wait for some time
        try {
            Thread.sleep(STOP_WAIT_TIME);
        } catch (InterruptedException e) {
            // do nothing
        }

        // stop the currently running threads as well
        for (int i = 0; i < workers.length; i++) {
            if (workers[i].isAlive()) {
                workers[i].stop();
            }
        }
    }
    private static char[] decodeChars(String msg) {
        char[] result = msg.toCharArray();
        if (result.length == 1) {
            result[0] ^= 10;
        }
        return result;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, size = data.length; i < size; i++) {
            switch(i % 5) {
            case 0:
                data[i] ^= 52;
                break;
            case 1:
                data[i] ^= 125;
                break;
            case 2:
                data[i] ^= 79;
                break;
            case 3:
                data[i] ^= 110;
                break;
            case 4:
            default:
                data[i] ^= 10;
            }
        }
        return new String(data).intern();
    }
}
