package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the latest time the server is known to have run (see {@link PeriodicStatusTask}); zero when none is known.
 */
public class ElapsedTimeCalculator extends Event {

    private long lastTime;

    public ElapsedTimeCalculator(EventContext context) {
        super(context);
    }

    /**
     * Returns the value passed to setLastTime, or zero when no handler set one.
     */
    public long getElapsedTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
        setHandled();
    }

    /**
     * Handling is not asserted here, unlike the other queries; with no handler the result is
     * simply zero.
     */
    public ElapsedTimeCalculator calculate() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((LastTimeSource) handler).pushLastTime(this);
    }
}
