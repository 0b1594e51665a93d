package com.elrorio.util;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>This class provides First In First Out (FIFO) queue functionality.
 * The class manages queue of objects, and provides methods for adding
 * objects to the queue, and removing them. If the queue is empty, the
 * caller may <code>wait</code> until objects become available.
 * <code>INFINITE_TIMEOUT</code> is a static field that provides a directive
 * for not timing-out.</p>
 * <p/>
 * <p>This class is thread-safe, so it can be used simultaneously by multiple
 * consumer/producer threads.</p>
 */
public class FIFO {

    public static final long INFINITE_TIMEOUT = 0L;

    private final List queue;

    /**
     * <p>Public class constructor.</p>
     */
    public FIFO() {
        super();
        queue = new LinkedList();
    }

    /**
     * <p>Returns size of the queue.</p>
     *
     * @return size of the queue.
     */
    public synchronized int getSize() {
        return queue.size();
    }

    /**
     * <p>Indicates whether queue is empty.</p>
     *
     * @return true if queue is empty, otherwise false.
     */
    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * <p>Adds specified object to the end of the queue.</p>
     *
     * @param object object to append to end of the queue.
     */
    public synchronized void add(Object object) {
        queue.add(object);
        notifyAll();
    }

    /**
     * <p>Adds specified objects to the end of the queue.</p>
     *
     * @param objects objects to append to end of the queue.
     */
    public synchronized void addAll(Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            add(objects[i]);
        }
    }

    /**
     * <p>Removes and returns first object from the front of the queue.
     * Will <code>wait</code> until there is an object to return.</p>
     *
     * @return first object from the front of the queue.
     * @throws InterruptedException
     */
    public synchronized Object remove()
            throws InterruptedException {
        waitWhileEmpty();

        return queue.remove(0);
    }

    /**
     * <p>Removes and returns all objects from the queue, in the order
     * objects were appended. Will <code>wait</code> until there is an
     * object to return.</p>
     *
     * @return objects from the queue, in the order objects were appended.
     * @throws InterruptedException
     */
    public synchronized Object[] removeAll()
            throws InterruptedException {
        waitWhileEmpty();

        Object[] objects = queue.toArray(new Object[queue.size()]);
        queue.clear();
        return objects;
    }

    /**
     * <p>Clears the queue.</p>
     */
    public synchronized void clear() {
        queue.clear();
    }

    /**
     * <p>Causes current thread to wait for specified <code>timeout</code>
     * (in millis), or until some other thread specifically notifies the queue.</p>
     * <p/>
     * <p>May also be interrupted, if another thread interrupted current
     * thread.</p>
     * <p/>
     * <p>Will not return until the queue is not empty or <code>timeout</code>
     * expires.</p>
     *
     * @param timeout <code>timeout</code> value, in millis.
     * @throws InterruptedException if another thread has interrupted this one.
     * @return true if the queue is not empty, otherwise false.
     */
    public synchronized boolean waitWhileEmpty(long timeout)
            throws InterruptedException {
        if (timeout == INFINITE_TIMEOUT) {
            waitWhileEmpty();
            return true;
        }
        else {
            long timeoutPoint = System.currentTimeMillis() + timeout;
            long timeRemaining = timeout;

            while (isEmpty() && (timeRemaining > 0)) {
                wait(timeRemaining);
                timeRemaining = timeoutPoint - System.currentTimeMillis();
            }

            return !isEmpty();
        }
    }

    /**
     * <p>Causes current thread to wait indefinitely or until some
     * other thread specifically notifies the queue.</p>
     * <p/>
     * <p>May also be interrupted, if another thread interrupted current
     * thread.</p>
     * <p/>
     * <p>Will not return until the queue is not empty.</p>
     *
     * @throws InterruptedException if another thread has interrupted this one.
     */
    public synchronized void waitWhileEmpty()
            throws InterruptedException {
        while (isEmpty()) {
            wait();
        }
    }
}
