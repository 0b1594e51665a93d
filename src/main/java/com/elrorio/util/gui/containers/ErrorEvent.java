package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.swing.SwingUtilities;

/**
 * Reports an error to the handlers bound in the context (the error log, the user).
 */
public class ErrorEvent extends Event {

    private final Throwable error;
    private final boolean inEventThread;


    public ErrorEvent(EventContext context, Throwable error) {
        // Handlers run in the calling thread.
        this(context, error, false);
    }

    /**
     * @param inEventThread whether the handlers are to run in the event dispatch thread
     */
    public ErrorEvent(EventContext context, Throwable error, boolean inEventThread) {
        super(context);
        Assert.notNull(error);
        this.error = error;
        this.inEventThread = inEventThread;
    }

    public Throwable getError() {
        return error;
    }

    public ErrorEvent fire() {
        // Off the event dispatch thread, handlers are queued with invokeLater. In that case fire
        // returns before any handler has run.
        if (inEventThread && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iterateHandlers();
                }
            });
        } else {
            iterateHandlers();
        }
        return this;
    }

    /**
     * Every handler bound for this event must implement ErrorEvent.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(ErrorEvent event);
    }
}
