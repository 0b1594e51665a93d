package com.elrorio.inet.io;

import java.util.LinkedList;

/**
 * Responses that arrive for requests sent, taken in the order they arrived by the threads that
 * wait for them. {@link #releaseAll()} ends all waits when the connection closes.
 */
public final class ResponseQueue {

    private final LinkedList responses = new LinkedList();
    /**
     * Once set it is never cleared, so the queue stays released.
     */
    private boolean released;

    public synchronized void put(Object response) {
        responses.addLast(response);
        notifyAll();
    }

    /**
     * Waits for the next response.
     *
     * @return the response, or <code>null</code> once the queue is released
     */
    public synchronized Object take() throws java.io.InterruptedIOException {
        while (responses.isEmpty() && !released) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        // Responses put before or after the release are still handed out; null comes only when
        // none is left.
        return responses.isEmpty() ? null : responses.removeFirst();
    }

    /**
     * Ends the waits for responses: those waiting and those to come get <code>null</code>.
     */
    public synchronized void releaseAll() {
        // Wakes every waiter; those that find no response get null.
        released = true;
        notifyAll();
    }
}
