/*
 * Models an event for a named request that holds an argument, extra text, two check flags and an
 * optional failure. dispatch runs the handlers through RequestEventHandler.onRequest and then
 * asserts that the event was handled. throwIfFailed does the same and then rethrows any failure a
 * handler recorded with setFailure.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RequestEvent extends Event {

    private final String name;
    private final String arg;
    private final String extra;

    private boolean flagOne;
    private boolean flagTwo;
    private RequestException failure;

    // ------------- constructors -------------

    public RequestEvent(final EventContext context, final String name,
            final String extra) {
        // The four-argument constructor sets both flags to true, and these lines turn them back to
        // false. For example, new RequestEvent(ctx, "n", "e") ends with arg "" and both checks not
        // required.
        this(context, name, "", extra); //$NON-NLS-1$
        flagOne = false;
        flagTwo = false;
    }

    public RequestEvent(final EventContext context, final String name,
            final String arg, final String extra) {
        super(context);
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(arg);
        this.arg = arg;
        flagOne = true;
        flagTwo = true;
        Assert.notNull(extra);
        this.extra = extra;
    }

    /**
     * Leaves both flags false and failure null. The three text fields are set without the checks
     * the other constructors make.
     */
    public RequestEvent(final Session channel) {
        super(channel);
        name = "";
        arg = "";
        extra = "";
    }

    // ------------- accessor methods -------------

    /**
     * Returns the session the request was made in.
     */
    public Session getConnection() {
        // For events built with an EventContext that is not a Session, this cast throws
        // ClassCastException.
        return (Session) getContext();
    }

    public String getName() {
        return name;
    }

    public String getArg() {
        return arg;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isOldPasswordCheckRequired() {
        return flagOne;
    }

    public boolean isPermissionCheckRequired() {
        return flagTwo;
    }

    public void setHandled() {
        super.setHandled();
    }

    public void setFailure(final RequestException failure) {
        Assert.notNull(failure);
        this.failure = failure;
        // Recording a failure also marks the event handled, so assertHandled passes in
        // throwIfFailed.
        setHandled();
    }
    public void throwIfFailed() throws RequestException {
        // The handlers run first, then the handled check, and only then is the failure thrown.
        iterateHandlers();
        assertHandled();
        if (failure != null) {
            throw failure;
        }
    }

    public RequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(final EventHandler handler) {
        ((RequestEventHandler) handler).onRequest(this);
    }
}
