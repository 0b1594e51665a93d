/*
 * Carries one certificate-signing request through the event context. The subject name, key pair
 * and output path are fixed and non-null from construction; a handler reports failure by storing a
 * Throwable. dispatch visits the handlers and then calls assertHandled. It throws any stored error
 * wrapped in a HandleException, and otherwise returns the event itself so calls can be chained.
 * accept casts each handler to ServiceEventHandler2 and calls its onServiceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

class CertificateRequestEvent
    extends Event
{

    public CertificateRequestEvent(EventContext eventContext, String subject, KeyPair keyPair, String outputPath)
    {
        super(eventContext);
        Assert.notNull(subject);
        this.subject = subject;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(outputPath);
        this.outputPath = outputPath;
        // Each construction adds one to the static ActionButton.count, but only while the shared
        // Event.eventToggle flag is set.
        if(Event.eventToggle)
        {
            ActionButton.count++;
        }
    }

    public String getSubject()
    {
        return subject;
    }

    public KeyPair getKeyPair()
    {
        return keyPair;
    }

    public String getOutputPath()
    {
        return outputPath;
    }

    public Throwable getError()
    {
        return error;
    }

    public void setError(Throwable error)
    {
        Assert.notNull(error);
        this.error = error;
        // Storing an error also marks the event handled, so a failing handler still passes
        // assertHandled in dispatch and then reaches the throw there.
        setHandled();
    }

    public CertificateRequestEvent dispatch()
        throws HandleException
    {
        iterateHandlers();
        // Runs only after every handler has been visited, so the error check below sees whatever
        // the last failing handler stored.
        assertHandled();
        if(error != null)
            throw new HandleException(error, this);
        else
            return this;
    }

    /**
     * Delegates unchanged to Event.setHandled; a handler calls it on success.
     */
    public void setHandled()
    {
        super.setHandled();
    }

    protected void accept(EventHandler handler)
    {
        // A handler bound for this event that is not a ServiceEventHandler2 makes this cast throw
        // ClassCastException.
        ServiceEventHandler2 serviceHandler = (ServiceEventHandler2)handler;
        serviceHandler.onServiceEvent(this);
    }

    private final String subject;
    private final KeyPair keyPair;
    private final String outputPath;
    private Throwable error;
}
