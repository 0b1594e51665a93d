/*
 * Event through which ClosedHandler handlers supply a VirtualFileSystem session. setSession stores
 * a non-null session and marks the event handled.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SessionEvent extends Event {

    private VirtualFileSystem session;


    public SessionEvent(EventContext context) {
        super(context);
    }


    public VirtualFileSystem getSession() {
        return session;
    }


    public void setSession(VirtualFileSystem session) {
        Assert.notNull(session);

        this.session = session;

        setHandled();
    }


    /**
     * The handled check comes after the handler loop, so fire succeeds only when some handler
     * called setSession; otherwise it declares HandleException.
     */
    public SessionEvent fire() throws HandleException {
        iterateHandlers();

        assertHandled();

        return this;
    }


    protected void accept(EventHandler handler) {
        ((ClosedHandler)handler).onSession(this);
    }

}
