/*
 * Keeps an ordered, doubly linked list of ExpectSteps that share one Connection2. It arms steps as
 * they are added: a step is set WAITING and registered as a connection listener when it is first
 * in the chain or its predecessor is already complete. A step with no expected text also sends at
 * once. Later steps are armed by their predecessor's sendText. The steps report progress back
 * through the fire methods, which pass events to the registered ExpectListeners. List changes and
 * listener access lock on the chain itself.
 */
package com.elrorio.inet.codec;

import java.io.Serializable;
import java.util.Vector;

public class ExpectChain
        implements Serializable
{
    /**
     * head, tail and connection are package-visible; ExpectStep reaches the connection through
     * chain.connection.
     */
    ExpectStep head = null;
    ExpectStep tail = null;
    Connection2 connection = null;
    private transient Vector listeners = new Vector();
    private boolean started = false;
    private String name;

    public ExpectChain(Connection2 connection)
    {
        this.connection = connection;
    }

    public ExpectChain(Connection2 connection, String name)
    {
        this(connection);
        this.name = name;
    }

    public boolean isEmpty()
    {
        return this.head == null;
    }

    /**
     * Sets the step's chain before arming it, because arming can call sendText, which needs
     * chain.connection.
     */
    public void append(ExpectStep step)
    {
        synchronized (this)
        {
            step.setChain(this);
            // A chain name replaces each appended step's terminator, which is the text written
            // after the step's send text.
            if (this.name != null) {
                step.setTerminator(this.name);
            }
            if (!isEmpty())
            {
                step.previous = this.tail;
                step.next = null;
                this.tail = step;
                this.tail.previous.next = this.tail;
                // If the predecessor is not complete yet, the new step keeps its current state
                // until the predecessor's sendText arms it.
                if (step.previous.isComplete())
                {
                    this.tail.setState(1);
                    this.connection.addListener(this.tail);
                    if (this.tail.getExpectText() == null) {
                        this.tail.sendText();
                    }
                }
            }
            else
            {
                this.head = step;
                this.tail = this.head;
                this.head.setState(1);
                this.connection.addListener(this.head);
                if (this.head.getExpectText() == null) {
                    this.head.sendText();
                }
            }
        }
    }

    /**
     * Returns the first step, from the head, whose label equals the argument, or null if none
     * matches.
     */
    public ExpectStep findStep(String label)
    {
        ExpectStep rc = null;
        synchronized (this)
        {
            ExpectStep current = this.head;
            for (;current != null;current = current.next)
            {
                String cl = current.getLabel();
                if (cl != null) {
                    if (cl.equals(label))
                    {
                        rc = current;
                        break;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Drops only the list references; steps already registered with the connection stay
     * registered.
     */
    public void clear()
    {
        this.head = null;
        this.tail = null;
    }

    public synchronized void addListener(ExpectListener listener)
    {
        this.listeners.addElement(listener);
    }

    public synchronized void removeListener(ExpectListener listener)
    {
        if (this.listeners.contains(listener)) {
            this.listeners.removeElement(listener);
        }
    }

    /**
     * The listener list is copied under the lock and notified outside it, so a listener may add or
     * remove listeners during the callback without disturbing the loop.
     */
    protected void fireStart(ExpectStep step)
    {
        Vector currentListeners = new Vector();
        StepStartEvent event = new StepStartEvent(this, step);
        synchronized (this)
        {
            currentListeners = (Vector)this.listeners.clone();
        }
        for (int i = 0; i < currentListeners.size(); i++) {
            ((ExpectListener)currentListeners.elementAt(i)).onStart(event);
        }
    }

    protected void fireMatch(ExpectStep step)
    {
        Vector currentListeners = new Vector();
        StepMatchEvent event = new StepMatchEvent(this, step);
        synchronized (this)
        {
            currentListeners = (Vector)this.listeners.clone();
        }
        for (int i = 0; i < currentListeners.size(); i++) {
            ((ExpectListener)currentListeners.elementAt(i)).onMatch(event);
        }
    }

    protected void fireTimeout(ExpectStep step)
    {
        Vector currentListeners = new Vector();
        StepTimeoutEvent event = new StepTimeoutEvent(this, step);
        synchronized (this)
        {
            currentListeners = (Vector)this.listeners.clone();
        }
        for (int i = 0; i < currentListeners.size(); i++) {
            ((ExpectListener)currentListeners.elementAt(i)).onTimeout(event);
        }
    }

    protected void fireError(ExpectStep step, Exception e)
    {
        Vector currentListeners = new Vector();
        StepErrorEvent event = new StepErrorEvent(this, step, e);
        synchronized (this)
        {
            currentListeners = (Vector)this.listeners.clone();
        }
        for (int i = 0; i < currentListeners.size(); i++) {
            ((ExpectListener)currentListeners.elementAt(i)).onError(event);
        }
    }

    /**
     * An empty chain counts as complete; otherwise only the tail's state is checked.
     */
    public boolean isComplete()
    {
        synchronized (this)
        {
            return this.tail != null ? this.tail.isComplete() : true;
        }
    }
}
