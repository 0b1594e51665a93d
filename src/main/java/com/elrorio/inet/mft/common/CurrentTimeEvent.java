package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

/**
 * The heartbeat of a domain: fired once a minute, so that its handlers can
 * run their timed work (expiring limits, quota periods, scheduled triggers).
 */
public class CurrentTimeEvent extends AbstractDomainEvent {

    private final Date time;

    public CurrentTimeEvent(EventContext context) {
        super(context);
        // The time is taken when the event is made, not when each handler runs, so all handlers
        // see one time.
        time = new Date();
    }

    public Date getTime() {
        return time;
    }

    protected void accept(EventHandler handler) {
        ((CurrentTimeHandler) handler).onCurrentTime(this);
    }
}
