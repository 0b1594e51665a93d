package com.elrorio.inet.io;

import java.util.LinkedList;

/**
 * Messages for a reader that waits for them, in the order they were added.
 */
public final class MessageQueue {

    private final LinkedList messages = new LinkedList();

    public synchronized void add(Object message) {
        messages.addLast(message);
        // notifyAll because several readers may wait; each rechecks the list, so one message goes
        // to one reader.
        notifyAll();
    }

    /**
     * Waits for the next message.
     */
    public synchronized Object take() throws java.io.InterruptedIOException {
        while (messages.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait as InterruptedIOException; queued messages stay in
                // place.
                throw new java.io.InterruptedIOException();
            }
        }
        return messages.removeFirst();
    }

    public synchronized boolean isEmpty() {
        return messages.isEmpty();
    }

    public synchronized void clear() {
        messages.clear();
    }
}
