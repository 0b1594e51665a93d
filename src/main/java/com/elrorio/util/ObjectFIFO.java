package com.elrorio.util;

import java.util.LinkedList;

/**
 * A bounded, thread-safe first in first out queue: adding waits while it is full,
 * removing waits while it is empty.
 */
public class ObjectFIFO {

    private final LinkedList queue;
    private final int capacity;

    public ObjectFIFO(int capacity) {
        Assert.greater(capacity, 0L);
        this.capacity = capacity;
        this.queue = new LinkedList();
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public synchronized boolean isFull() {
        return queue.size() >= capacity;
    }

    public synchronized void add(Object object) throws InterruptedException {
        while (isFull()) {
            wait();
        }
        queue.addLast(object);
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException {
        while (isEmpty()) {
            wait();
        }
        Object object = queue.removeFirst();
        notifyAll();
        return object;
    }

    /**
     * Waits until the queue holds an object, then removes and answers all it holds.
     */
    public synchronized Object[] removeAll() throws InterruptedException {
        while (isEmpty()) {
            wait();
        }
        Object[] objects = queue.toArray();
        queue.clear();
        notifyAll();
        return objects;
    }
}
